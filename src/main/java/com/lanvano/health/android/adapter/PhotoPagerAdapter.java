/*
 * Shows a list of PhotoPickerImage entries as swipeable pages. ViewPager calls instantiateItem for
 * each page it keeps alive. That method builds an ImageView, adds it to the container, starts a
 * Glide load of the path and returns the view itself as the page key. destroyItem cancels that
 * load and removes the view. Taps reach whichever listener setListener last set, along with the
 * page's position.
 */
package com.lanvano.health.android.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.RequestManager;
import com.lanvano.health.android.entity.PhotoPickerImage;

import java.util.List;

/**
 * One full-screen picture per page, loaded by Glide from the image's path (a file or a URL). A
 * tap on a page is passed to the listener.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private final RequestManager mGlide;
    /**
     * Held by reference, not copied, so a change to it needs notifyDataSetChanged before the pager
     * shows it.
     */
    private final List<PhotoPickerImage> mImages;
    private onPagerItemClickListener mListener;

    public PhotoPagerAdapter(RequestManager glide, List<PhotoPickerImage> images) {
        this.mGlide = glide;
        this.mImages = images;
    }

    public void setListener(onPagerItemClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages.
        return mImages == null ? 0 : mImages.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mGlide.load(mImages.get(position).path).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after the page was built still
                // gets the tap.
                if (mListener != null) {
                    mListener.onItemClick(container, v, position);
                }
            }
        });
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        // Cancels a load still in flight and releases its image, so a late result cannot land in a
        // view the pager has dropped.
        mGlide.clear(view);
        container.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the ImageView itself, so identity alone decides
        // which page a view belongs to.
        return view == object;
    }

    public interface onPagerItemClickListener {
        void onItemClick(ViewGroup container, View view, int positon);
    }
}
