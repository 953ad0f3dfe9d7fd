/*
 * Replacement for scrollgalleryview's ScrollGalleryView (not served): a ViewPager of images over
 * a strip of thumbnails; each is loaded through its item's MediaLoader, a tap on a thumbnail
 * shows its page, and with zoom on a loaded image can be pinched. Pages are plain views, so no
 * fragments are added to the given FragmentManager.
 */
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {
    private final List<MediaInfo> mMedia = new ArrayList<>();
    private final ViewPager mViewPager;
    private final HorizontalScrollView mThumbnailStrip;
    private final LinearLayout mThumbnails;
    private int mThumbnailSize = 100;
    private boolean mZoom;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(new MediaPagerAdapter());
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        mThumbnails = new LinearLayout(context);
        mThumbnailStrip = new HorizontalScrollView(context);
        mThumbnailStrip.addView(mThumbnails);
        addView(mThumbnailStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public ScrollGalleryView setThumbnailSize(int size) {
        mThumbnailSize = size;
        return this;
    }

    public ScrollGalleryView setZoom(boolean zoom) {
        mZoom = zoom;
        return this;
    }

    public ScrollGalleryView setFragmentManager(FragmentManager fragmentManager) {
        return this;
    }

    public ScrollGalleryView withHiddenThumbnails(boolean hidden) {
        mThumbnailStrip.setVisibility(hidden ? GONE : VISIBLE);
        return this;
    }

    public ScrollGalleryView addMedia(List<MediaInfo> infos) {
        for (MediaInfo info : infos) {
            int position = mMedia.size();
            mMedia.add(info);
            ImageView thumbnail = new ImageView(getContext());
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setOnClickListener(v -> mViewPager.setCurrentItem(position));
            mThumbnails.addView(thumbnail, new LayoutParams(mThumbnailSize, mThumbnailSize));
            info.getLoader().loadThumbnail(getContext(), thumbnail, () -> { });
        }
        mViewPager.getAdapter().notifyDataSetChanged();
        return this;
    }

    public void clearGallery() {
        mMedia.clear();
        mThumbnails.removeAllViews();
        mViewPager.getAdapter().notifyDataSetChanged();
    }

    private class MediaPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mMedia.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            container.addView(image, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT));
            mMedia.get(position).getLoader().loadMedia(container.getContext(), image, () -> {
                if (mZoom) {
                    makeZoomable(image);
                }
            });
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Zoom here only scales the view between 1x and 4x about its centre, with no panning or
     * double-tap, while the library zooms its images through PhotoView.
     */
    private static void makeZoomable(ImageView image) {
        ScaleGestureDetector detector = new ScaleGestureDetector(image.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector d) {
                        float scale = Math.max(1f, Math.min(4f, image.getScaleX() * d.getScaleFactor()));
                        image.setScaleX(scale);
                        image.setScaleY(scale);
                        return true;
                    }
                });
        image.setOnTouchListener((v, event) -> detector.onTouchEvent(event));
    }
}
