/*
 * Displays a list of gallery images in which each row is one picture, and tapping a picture opens
 * it full screen. onCreateViewHolder inflates an item_image row and onBindViewHolder puts the
 * item's bitmap into it. Binding also sets a tap listener that starts FullScreenImage with the
 * item's image URL, user name, user URL and upload date as extras. The list is stored as given,
 * not copied, so any change to it must be followed by the adapter's notify calls.
 */
package quadazo.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import quadazo.live.R;
import quadazo.live.navigation.FullScreenImage;

import java.util.List;

public class ImageGallaryAdapter extends RecyclerView.Adapter<ImageGallaryAdapter.ViewHolder> {
    private List<ImageGallaryItem> gallaryList;
    private Context context;

    public ImageGallaryAdapter(List<ImageGallaryItem> gallaryList, Context context) {
        this.gallaryList = gallaryList;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Captured as final for the anonymous listener; each rebind installs a new listener, so a
        // recycled row always opens the item it currently shows.
        final ImageGallaryItem gallary = gallaryList.get(position);

        holder.Pic.setImageBitmap(gallary.getImageBitmap());

        holder.Pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i;
                i = new Intent(context, FullScreenImage.class);
                // The four extras are keyed by plain strings, and the receiving activity has to
                // read the same keys.
                i.putExtra("getImageUrl", gallary.getImageUrl());
                i.putExtra("getUserName", gallary.getUserName());
                i.putExtra("getUserURL", gallary.getUserURL());
                i.putExtra("getUploadDate", gallary.getUploadDate());
                context.startActivity(i);
            }
        });

    }


    @Override
    public int getItemCount() {
        return gallaryList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView Pic;



        public ViewHolder(View view) {
            super(view);
            // The view is looked up once per holder and reused on every rebind of that row.
            Pic = (ImageView) view.findViewById(R.id.iv_photo);

        }
    }


}
