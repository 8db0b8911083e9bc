/*
 * A ViewPager whose inner adapter builds one ImageView page per entry in banners, leaving image
 * loading to the PicInitListener and taps to the OnCarouselClickListener. setBanners swaps the
 * list and rebuilds the pages from the first. startAutoScroll and stopAutoScroll post and cancel
 * scrollTask on the view's message queue, and the task re-posts itself each time it runs, so
 * scrolling continues until stopAutoScroll. Listeners are read at the moment a page is built or
 * tapped, so a page built before setPicInitListener gets no image.
 */
package com.pridelio.agentchat.rebuild.home.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager: one image page per banner, loaded by the PicInitListener; tapping a page reports its
 * banner, and auto-scroll moves to the next page every few seconds, wrapping to the first.
 */
public class CarouselView extends ViewPager {

    /**
     * Milliseconds between automatic page turns.
     */
    private static final long SCROLL_INTERVAL = 4000;

    private List<BannerInfo> banners = new ArrayList<>();
    private PicInitListener picInitListener;
    private OnCarouselClickListener clickListener;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            int count = banners.size();
            if (count > 1) {
                // Wraps past the end: with 3 banners and page 2 showing, next is (2+1)%3 = 0. The
                // jump back to 0 is not animated, so it does not sweep across every page.
                int next = (getCurrentItem() + 1) % count;
                setCurrentItem(next, next != 0);
            }
            // Re-posts even when nothing moved (zero or one banner), so a longer list set later
            // starts turning without another start call.
            postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return banners.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getItemPosition(Object object) {
                // POSITION_NONE makes the pager destroy and re-create every page on
                // notifyDataSetChanged, so a new banner list never leaves old images on screen.
                return POSITION_NONE;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                final BannerInfo banner = banners.get(position);
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onCarouselClick(banner, position);
                        }
                    }
                });
                container.addView(imageView);
                if (picInitListener != null) {
                    picInitListener.onPicInit(imageView, banner.image, position);
                }
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    /**
     * Shows the given banners from the first one; null shows none.
     */
    public void setBanners(List<BannerInfo> list) {
        // The caller's list is kept, not copied, and is read directly whenever pages are counted
        // or built.
        banners = list == null ? new ArrayList<BannerInfo>() : list;
        getAdapter().notifyDataSetChanged();
        setCurrentItem(0, false);
    }

    public void setPicInitListener(PicInitListener listener) {
        picInitListener = listener;
    }

    public void setOnCarouselClickListener(OnCarouselClickListener listener) {
        clickListener = listener;
    }

    public void startAutoScroll() {
        // Removing first stops a repeated start from queuing a second task, which would turn pages
        // twice per interval.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        removeCallbacks(scrollTask);
    }

    public static class BannerInfo {
        /** page opened when the banner is tapped */
        public String url;
        /** image shown */
        public String image;
    }

    public interface PicInitListener {
        void onPicInit(ImageView imageView, String imageUrl, int position);
    }

    public interface OnCarouselClickListener {
        void onCarouselClick(BannerInfo bannerInfo, int position);
    }
}
