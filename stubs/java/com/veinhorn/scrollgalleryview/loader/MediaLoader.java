/*
 * Replacement for scrollgalleryview's MediaLoader (not served): how one gallery item puts its
 * image and its thumbnail into an ImageView.
 */
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

public interface MediaLoader {
    boolean isImage();

    void loadMedia(Context context, ImageView imageView, SuccessCallback callback);

    void loadThumbnail(Context context, ImageView thumbnailView, SuccessCallback callback);

    interface SuccessCallback {
        void onSuccess();
    }
}
