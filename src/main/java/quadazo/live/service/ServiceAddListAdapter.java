/*
 * Binds ServiceAddListItem objects to checkbox rows. Each checkbox writes straight back into its
 * item, so the caller's own objects hold the selection. In mode 2, a row with a non-empty icon URL
 * shows that icon through Glide; in any other case the icon is hidden. setFilter shows a copy of a
 * filtered list. The items in it are the same objects as in the full list, so ticks made while
 * filtering stay on the items.
 */
package quadazo.live.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import quadazo.live.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Checkbox rows of the service form. Mode 1 lists coverage areas (name only), mode 2 service or
 * supply categories (icon and name). Ticking a row sets the item's state, which the form reads when
 * it posts.
 */
public class ServiceAddListAdapter extends RecyclerView.Adapter<ServiceAddListAdapter.ViewHolder> {
    /**
     * Any other mode value, such as 1, hides every icon.
     */
    private static final int MODE_SERVICE = 2;

    private List<ServiceAddListItem> mItems;
    private Context mContext;
    private int mMode;

    public ServiceAddListAdapter(List<ServiceAddListItem> items, Context context, int mode) {
        mItems = items;
        mContext = context;
        mMode = mode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.service_add_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ServiceAddListItem item = mItems.get(position);

        holder.name.setText(item.getItemName());

        // An icon shows only in service mode and only when the URL is neither null nor empty.
        if (mMode == MODE_SERVICE && item.getDrawableURL() != null && !item.getDrawableURL().isEmpty()) {
            // Set explicitly because a recycled row may have been hidden for an earlier item.
            holder.icon.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(item.getDrawableURL()).into(holder.icon);
        } else {
            holder.icon.setVisibility(View.GONE);
        }

        // Cleared first because setChecked on a recycled row would otherwise fire the previous
        // item's listener and overwrite that item's state.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(item.isItemState());
        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> item.setItemState(isChecked));
        // A click anywhere on the row toggles the box, which then runs the listener above.
        holder.itemView.setOnClickListener(v -> holder.checkBox.toggle());
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Shows only the given items; the list the adapter was made with stays as it was.
     */
    public void setFilter(ArrayList<ServiceAddListItem> filterList) {
        // The list is copied, so later changes to filterList don't alter the rows shown.
        mItems = new ArrayList<>(filterList);
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;
        CheckBox checkBox;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.service_add_item_icon);
            name = view.findViewById(R.id.service_add_item_name);
            checkBox = view.findViewById(R.id.service_add_item_checkbox);
        }
    }
}
