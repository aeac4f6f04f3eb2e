/*
 * A ViewPager adapter that shows one full-screen image per page for one item. Each page is a new
 * ImageView, and the shared ImageLoader fills it from the image URL that GetData builds. The view
 * itself is the page key.
 */
package vee.HexWhale.LenDen.aUI.Pagers;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import vee.HexWhale.LenDen.R;
import vee.HexWhale.LenDen.bg.Threads.GetData;

/**
 * One page per picture of an item, each an ImageView loading items/<id>/picture/<n>, n from 1.
 */
public class DetailedFullscreenPager extends PagerAdapter {
    private final Context mContext;
    private final String mItemId;
    /**
     * Page count as given by the caller. It is not checked against the server.
     */
    private final int mCount;
    private final DisplayImageOptions options;

    public DetailedFullscreenPager(Context context, String itemId, int count) {
        mContext = context;
        mItemId = itemId;
        mCount = count;
        // A missing URL or a failed load shows the noimage drawable. Loaded images are kept in the
        // memory cache.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.noimage)
                .showImageOnFail(R.drawable.noimage).cacheInMemory(true).build();
        // The process-wide ImageLoader is set up only once, with the application context so it
        // outlives this pager's context.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.getInstance().displayImage(
                GetData.getImageUrl("items/" + mItemId + "/picture/" + (position + 1)), imageView, options);
        // The view is added to the pager and returned as the page key, which isViewFromObject
        // matches by identity.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the ImageView itself, so removing it drops the page.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
