/*
 * Shows ServiceItems in a RecyclerView. Type-0 items are drawn as service rows, and every other
 * view type is delegated to SearchResultAdapter's holders. Each item's getType() serves both as
 * its view type and as the branch taken when binding, so the type given to the ServiceItem
 * constructor decides the row's layout. Callers set the isFirstItem and isLastItem flags, which
 * control margins, padding and the divider so that consecutive rows read as one padded block. The
 * list passed in is held and changed in place by clear, addAll and refreshItems.
 */
package quadazo.live.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import quadazo.live.LocaleHelper;
import quadazo.live.R;
import quadazo.live.Utils;
import quadazo.live.search.SearchResultAdapter;

import java.util.List;

public class ServiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ServiceItem.OnServiceResultItemSelected listener;

    private List<ServiceItem> mList;

    String currentLang;

    private Context context;

    int bottomMargin;
    int paddedHolderPadding;

    public ServiceListAdapter(Context context, List<ServiceItem> list, ServiceItem.OnServiceResultItemSelected listener) {
        mList = list;
        this.context = context;

        // Read once and truncated to whole pixels.
        bottomMargin = (int) context.getResources().getDimension(R.dimen.search_result_list_item_bottom_margin);
        paddedHolderPadding = (int) context.getResources().getDimension(R.dimen
                .search_result_list_item_padded_holder_padding);

        currentLang = LocaleHelper.getLanguage(context);
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder rawHolder, int position) {
        ServiceItem item = mList.get(position);

        // Type 0 fills a service row. Type 3 only brings its view to the front, and any other type
        // binds nothing here.
        switch (item.getType()) {
            // service result row
            case 0:
                ServiceResultViewHolder srViewHolder = (ServiceResultViewHolder) rawHolder;
                srViewHolder.title.setText(item.name);

                Glide.with(context).load(item.icon).into(srViewHolder.icon);

                // A rating of 0 or below hides the label entirely.
                if(item.rating > 0) {
                    srViewHolder.rating.setVisibility(View.VISIBLE);
                    srViewHolder.rating.setText(Utils.engToBanglaNumbers(item.rating, 1));
                } else {
                    srViewHolder.rating.setVisibility(View.GONE);
                }
                srViewHolder.status.setText(Utils.getDistanceToString(item.distance, currentLang));
                srViewHolder.online.setVisibility(item.online?View.VISIBLE:View.GONE);
                // Joins category names through ServiceType.toString, e.g. two types give "A, B".
                srViewHolder.subTitle.setText(TextUtils.join(", ", item.serviceTypes));

                rawHolder.itemView.setOnClickListener(view -> {
                    listener.onClick(view, item);
                });

                // The last item gets no bottom margin and no divider; every other item gets
                // bottomMargin and a visible divider.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) srViewHolder.itemView.getLayoutParams();
                layoutParams.setMargins(0, 0, 0, item.isLastItem ? 0 : bottomMargin);

                srViewHolder.bottomLine.setVisibility(item.isLastItem ? View.GONE : View.VISIBLE);
                // The params are set again so that the changed margin is applied.
                rawHolder.itemView.setLayoutParams(layoutParams);

                // Top padding goes only on the first item and bottom padding on every item but the
                // last. In a 3-item list, top/bottom padding is p/p for the first, 0/p for the
                // middle and 0/0 for the last.
                srViewHolder.paddedHolder.setPadding(paddedHolderPadding, item.isFirstItem ? paddedHolderPadding: 0, paddedHolderPadding, !item.isLastItem ? paddedHolderPadding : 0);
                break;
            case 3:
                rawHolder.itemView.bringToFront();
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only view type 0 uses this adapter's own layout.
        if (viewType == 0) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.service_list_item, viewGroup, false);
            return new ServiceResultViewHolder(view);
        } else {
            return SearchResultAdapter.getViewHolderForType(viewGroup, viewType);
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty rather than failing.
        if (mList == null) return 0;
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null list or a null entry reports type 0.
        if(mList != null) {
            ServiceItem item = mList.get(position);
            if(item != null) {
                return item.getType();
            }
        }
        return 0;
    }

    private static class ServiceResultViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView subTitle;
        TextView caption;

        ImageView icon;
        View bottomLine;

        View paddedHolder;
        View online;
        TextView rating;
        TextView status;

        public ServiceResultViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            caption = itemView.findViewById(R.id.caption);

            icon = itemView.findViewById(R.id.icon);
            bottomLine = itemView.findViewById(R.id.bottom_line);

            paddedHolder = itemView.findViewById(R.id.padded_holder);
            status = itemView.findViewById(R.id.status);
            rating = itemView.findViewById(R.id.rating);
            online = itemView.findViewById(R.id.online);
        }
    }

    /**
     * clear and addAll do not notify the RecyclerView, so callers must call notifyDataSetChanged
     * afterward. refreshItems does both steps together.
     */
    public synchronized void clear() {
        mList.clear();
    }

    public synchronized void addAll(List<ServiceItem> newItems) {
        mList.addAll(newItems);
    }

    public synchronized void refreshItems(List<ServiceItem> newItems) {
        mList.clear();
        mList.addAll(newItems);
        notifyDataSetChanged();
    }
}
