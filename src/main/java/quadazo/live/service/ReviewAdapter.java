/*
 * Binds each ReviewItem to a row inflated from service_review_list_item, and the row's four views
 * are looked up once in ViewHolder. Name, text and rating are copied straight from the item. The
 * picture falls back to the blank portrait drawable when there is no URL. Otherwise Glide loads
 * the URL center-cropped, with the same portrait as placeholder. Each row reports its item's type
 * as the view type, but every type inflates the same layout.
 */
package quadazo.live.service;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import quadazo.live.R;

import java.util.List;

/**
 * The reviews of a service, one row each with the reviewer's picture, name, rating and text. The
 * list is kept by reference; the caller notifies after adding to it.
 */
public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ViewHolder> {
    private List<ReviewItem> mItems;
    private Context mContext;

    public ReviewAdapter(List<ReviewItem> items, Context context) {
        mItems = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so all review types share one layout. Passing false leaves
        // attaching the row to RecyclerView.
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.service_review_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReviewItem item = mItems.get(position);
        holder.name.setText(item.getName());
        holder.review.setText(item.getReview());
        holder.rating.setRating(item.getRating());

        String imageUrl = item.getImageUrl();
        // The text "null", in any letter case, also counts as no picture, so no load is started
        // for it.
        if (imageUrl == null || imageUrl.equalsIgnoreCase("null")) {
            holder.image.setImageResource(R.drawable.com_facebook_profile_picture_blank_portrait);
        } else {
            Glide.with(mContext).load(imageUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.com_facebook_profile_picture_blank_portrait)
                            .centerCrop())
                    .into(holder.image);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Because the item's own type is the view type, RecyclerView reuses rows only between
        // reviews of equal type.
        return mItems.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Holds the row's views so that binding doesn't search the view tree each time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView review;
        RatingBar rating;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.profile_image);
            name = view.findViewById(R.id.name);
            review = view.findViewById(R.id.review);
            rating = view.findViewById(R.id.rating);
        }
    }
}
