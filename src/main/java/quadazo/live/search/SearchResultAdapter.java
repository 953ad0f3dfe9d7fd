/*
 * RecyclerView adapter that shows SearchResultItem rows, choosing a layout for each item type.
 * getItemViewType returns each item's type, onCreateViewHolder inflates the matching layout
 * through the static getViewHolderForType, and onBindViewHolder fills in text, icon, click handler
 * and spacing for SEARCH_ITEM rows. The list passed to the constructor is kept and changed in
 * place by clear, add, addAll and refreshItems. Of these, only refreshItems notifies RecyclerView.
 */
package quadazo.live.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import quadazo.live.R;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SearchResultItem> mList;
    private Context context;
    /**
     * The dimension resources are truncated to whole pixels by the int cast.
     */
    int bottomMargin;
    int paddedHolderPadding;

    public SearchResultAdapter(Context context, List<SearchResultItem> mList) {
        this.mList = mList;
        this.context = context;
        bottomMargin = (int) context.getResources().getDimension(R.dimen.search_result_list_item_bottom_margin);
        paddedHolderPadding = (int) context.getResources().getDimension(R.dimen.search_result_list_item_padded_holder_padding);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        return getViewHolderForType(parent, viewType);
    }

    /**
     * Several row types share SectionSeparatorViewHolder because nothing in them is bound; any
     * type without a case here, such as NEW_POI, yields null.
     */
    public static RecyclerView.ViewHolder getViewHolderForType(ViewGroup parent, int viewType){

        SectionSeparatorViewHolder holder;
        View view;

        switch (viewType){

            case SearchResultItem.Type.SEARCH_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_list_item, parent, false);
                return new SearchResultViewHolder(view);

            case SearchResultItem.Type.SECTION_SEPARATOR:

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_section_separator, parent, false);
                holder = new SectionSeparatorViewHolder(view);

                return holder;

            case SearchResultItem.Type.SECTION_HEADER:

                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_section_header, parent, false);
                return new SectionHeaderViewHolder(view);

            case SearchResultItem.Type.ITEM_SEPARATOR:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_item_separator, parent, false);
                holder = new SectionSeparatorViewHolder(view);

                return holder;

            case SearchResultItem.Type.NO_RESULTS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_result_empty_result, parent, false);
                holder = new SectionSeparatorViewHolder(view);

                return holder;

            case SearchResultItem.Type.HINT_TRAIN:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.train_result_hint, parent, false);
                holder = new SectionSeparatorViewHolder(view);

                return holder;

            // Empty train results and empty intercity bus results use the same layout.
            case SearchResultItem.Type.NO_RESULTS_TRAIN:
            case SearchResultItem.Type.NO_RESULT_INTERCITY_BUS:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.train_result_empty_result, parent, false);
                holder = new SectionSeparatorViewHolder(view);

                return holder;

            default:
                return null;

        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Only SEARCH_ITEM rows get their content bound; separators and headers keep their
        // inflated layout content.
        SearchResultItem item = mList.get(position);
        SearchResultViewHolder viewHolder;

        switch (item.getType()){

            case SearchResultItem.Type.SEARCH_ITEM:

                viewHolder = (SearchResultViewHolder) holder;

                viewHolder.title.setText(item.getTitle());

                // An icon of 0 or less means none was given, so the placeholder is shown. Every
                // view is set on both branches because holders are recycled and would otherwise
                // keep the previous row's text, visibility or click handler.
                if(item.getIcon() > 0)
                    viewHolder.icon.setImageResource(item.getIcon());
                else
                    viewHolder.icon.setImageResource(R.drawable.place_holder_padded);

                if(item.getSubTitle() != null) {
                    viewHolder.subTitle.setText(item.getSubTitle());
                    viewHolder.subTitle.setVisibility(View.VISIBLE);
                } else
                    viewHolder.subTitle.setVisibility(View.GONE);

                if(item.getCaption() != null) {
                    viewHolder.caption.setText(item.getCaption());
                    viewHolder.caption.setVisibility(View.VISIBLE);
                } else
                    viewHolder.caption.setVisibility(View.GONE);

                // The lambda captures this item, so a click reports the item bound at that moment.
                if(item.getListener() != null)
                    holder.itemView.setOnClickListener(view -> item.getListener().onClick(view, item));
                else
                    holder.itemView.setOnClickListener(null);

                // The cast relies on RecyclerView's layout params extending MarginLayoutParams.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewHolder.itemView.getLayoutParams();
                // The last row of a group gets no bottom margin and no bottom line.
                params.setMargins(0, 0, 0, item.isLastItem? 0 : bottomMargin);

                viewHolder.bottomLine.setVisibility(item.isLastItem? View.GONE : View.VISIBLE);

                viewHolder.itemView.setLayoutParams(params);

                // With padding p: a first row that is not last gets (p, p, p, p), a middle row (p,
                // 0, p, p), a last row (p, 0, p, 0), and a single row that is both first and last
                // (p, p, p, 0).
                viewHolder.paddedHolder.setPadding(paddedHolderPadding,
                        item.isFirstItem?
                                paddedHolderPadding : 0,
                        paddedHolderPadding,
                        item.isLastItem? 0 : paddedHolderPadding);

                break;
            case SearchResultItem.Type.SECTION_SEPARATOR:

                break;
            case SearchResultItem.Type.SECTION_HEADER:

                break;
            case SearchResultItem.Type.ITEM_SEPARATOR:

                // bringToFront moves the separator to the end of the RecyclerView's child order,
                // so it is drawn over adjacent rows.
                holder.itemView.bringToFront();

                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(mList == null) return 0;
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        SearchResultItem item;
        // Falls back to SEARCH_ITEM when the list or the item is null.
        if(mList != null){

            item = mList.get(position);
            if(item != null)
                return item.getType();

        }
        return SearchResultItem.Type.SEARCH_ITEM;
    }

    /**
     * clear, addAll and add do not notify RecyclerView, so a caller must call a notify method
     * before the change is shown; synchronized only serialises these calls on the same adapter.
     */
    public synchronized void clear(){
        mList.clear();
    }

    public synchronized void addAll(List<SearchResultItem> itemList){
        mList.addAll(itemList);
    }

    public synchronized void add(SearchResultItem item){
        mList.add(item);
    }

    /**
     * Replaces the contents and then redraws every row. If itemList is the same list object as
     * mList, the clear empties it before the copy.
     */
    public synchronized void refreshItems(List<SearchResultItem> itemList){
        mList.clear();
        mList.addAll(itemList);

        notifyDataSetChanged();
    }

    /**
     * Holds the views that SEARCH_ITEM rows bind, each looked up once per inflated layout.
     */
    public static class SearchResultViewHolder extends RecyclerView.ViewHolder {

        TextView title, subTitle, caption;
        ImageView icon;
        View bottomLine, paddedHolder;

        public SearchResultViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            subTitle = (TextView) itemView.findViewById(R.id.sub_title);
            caption = (TextView) itemView.findViewById(R.id.caption);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            bottomLine = itemView.findViewById(R.id.bottom_line);
            paddedHolder = itemView.findViewById(R.id.padded_holder);
        }
    }

    public static class SectionSeparatorViewHolder extends RecyclerView.ViewHolder {

        public SectionSeparatorViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SectionHeaderViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
        }
    }

}
