/*
 * Binds each Reviews entry to an inflated row. Positions index directly into the list passed to
 * the constructor, and the item count is that list's size. Because the list is held by reference,
 * the caller must change it and then notify the adapter for rows to update.
 */
package quadazo.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import quadazo.live.R;
import quadazo.live.model.Reviews;

import java.util.List;

/**
 * Read-only rows of a place's reviews: reviewer picture and name, rating and text. The list is kept
 * by reference.
 */
public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ViewHolder> {
    private List<Reviews> reviewList;
    private Context context;

    public ReviewsAdapter(List<Reviews> reviewList, Context context) {
        this.reviewList = reviewList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching, because RecyclerView attaches rows itself
        // while the parent's layout params still apply.
        return new ViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.service_review_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Reviews review = reviewList.get(position);

        holder.userName.setText(review.getUserName());
        holder.content.setText(review.getReviewContent());
        holder.rating.setRating(review.getRating());
        // The else branch is needed because rows are recycled. Without it, a row reused from a
        // reviewer who had a picture would keep that picture.
        if (review.getUserImage() != null) {
            holder.userImage.setImageBitmap(review.getUserImage());
        } else {
            holder.userImage.setImageResource(R.drawable.com_facebook_profile_picture_blank_portrait);
        }
    }

    @Override
    public int getItemCount() {
        return reviewList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView userImage;
        private TextView userName;
        private TextView content;
        private RatingBar rating;

        /**
         * Row views are looked up once per holder and reused on every bind.
         */
        public ViewHolder(View view) {
            super(view);
            userImage = view.findViewById(R.id.profile_image);
            userName = view.findViewById(R.id.name);
            content = view.findViewById(R.id.review);
            rating = view.findViewById(R.id.rating);
        }
    }
}
