/*
 * Replacement for scrollgalleryview's MediaInfo (not served): one gallery item and its loader.
 */
package com.veinhorn.scrollgalleryview;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

public class MediaInfo {
    private final MediaLoader mLoader;

    private MediaInfo(MediaLoader loader) {
        mLoader = loader;
    }

    public static MediaInfo mediaLoader(MediaLoader loader) {
        return new MediaInfo(loader);
    }

    public MediaLoader getLoader() {
        return mLoader;
    }
}
