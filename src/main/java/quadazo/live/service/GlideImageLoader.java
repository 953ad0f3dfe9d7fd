/*
 * Supplies one fixed image URL to the scroll gallery through Glide. loadMedia and loadThumbnail
 * start asynchronous loads into the given view, and the thumbnail is center-cropped. Both pass the
 * gallery's callback through one shared listener, which calls it only when a drawable is ready.
 * getBitmap stands apart: it loads the URL given as its argument synchronously and ignores the
 * stored URL.
 */
package quadazo.live.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.concurrent.ExecutionException;

/**
 * Loads one image URL through Glide, for the scroll gallery (image and thumbnail) or as a Bitmap.
 */
public class GlideImageLoader implements MediaLoader {
    private final String mUrl;

    public GlideImageLoader(String url) {
        mUrl = url;
    }

    @Override
    public boolean isImage() {
        // Always true, so the gallery handles this entry as an image.
        return true;
    }

    @Override
    public void loadMedia(Context context, ImageView imageView, SuccessCallback callback) {
        Glide.with(context).load(mUrl)
                .listener(successListener(callback))
                .into(imageView);
    }

    @Override
    public void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback) {
        Glide.with(context).load(mUrl)
                .apply(new RequestOptions().centerCrop())
                .listener(successListener(callback))
                .into(thumbnailView);
    }

    /**
     * Blocks until the image is downloaded and decoded, so it must not run on the main thread.
     */
    public Bitmap getBitmap(String url, Context context) throws ExecutionException, InterruptedException {
        // A failed load reaches the caller as an ExecutionException thrown from get().
        return Glide.with(context).asBitmap().load(url).submit().get();
    }

    /**
     * Shared by both gallery loads. A failure calls nothing, so the callback runs only after a
     * successful load.
     */
    private static RequestListener<Drawable> successListener(SuccessCallback callback) {
        return new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false leaves the failure to Glide's normal handling of the target, and
                // the gallery is not told.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Called before Glide sets the drawable. Returning false below still lets Glide
                // put the image into the view.
                callback.onSuccess();
                return false;
            }
        };
    }
}
