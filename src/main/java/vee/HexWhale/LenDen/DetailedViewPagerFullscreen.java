/*
 * Shows an item's images full-screen in a swipeable pager, with a rectangle page indicator and
 * left and right arrow buttons kept in step with it. onCreate reads the item id, a page count
 * (extra "1", default 5) and a start position from the launching Intent, builds the pager adapter
 * from the id and count, and hides whichever arrow points past an end. The field currentPageInt
 * holds the current page: each arrow click moves it by one and pushes it to both pager and
 * indicator, and the page-change listener writes the selected page back into it and sets the
 * arrows again.
 */
package vee.HexWhale.LenDen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import vee.HexWhale.LenDen.aUI.Pagers.DetailedFullscreenPager;
import vee.HexWhale.LenDen.viewpagerindicator.RectanglePageIndicator;

public class DetailedViewPagerFullscreen extends Activity {
	private ViewPager mPager;
	private DetailedFullscreenPager mDetailedFullscreenPager;
	private RectanglePageIndicator mPageIndicator;

	/**
	 * The page the arrows step from; both the click listeners and the page-change listener write
	 * it.
	 */
	private int currentPageInt = 0;
	private ImageView mLeftImageView;

	private ImageView mRightImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.slideshow_fullscreen);

		Intent mIntent = getIntent();
		final String sItemId = mIntent.getStringExtra("item_id");

		final int itemCount = mIntent.getIntExtra("1", 5);
		int position = mIntent.getIntExtra("position", 0);
		currentPageInt = position;

		mPager = (ViewPager) findViewById(R.id.pager_fullscreen);
		mLeftImageView = (ImageView) findViewById(R.id.iv_left);
		mRightImageView = (ImageView) findViewById(R.id.iv_right);
		mPageIndicator = (RectanglePageIndicator) findViewById(R.id.indicator);

		mDetailedFullscreenPager = new DetailedFullscreenPager(this, sItemId,
				itemCount);

		mPager.setAdapter(mDetailedFullscreenPager);
		mPageIndicator.setViewPager(mPager);

		mPageIndicator.setCurrentItem(position);

		// Arrow visibility for the start page: with a count of 5, position 0 hides left and shows
		// right, position 4 shows left and hides right, and position 2 shows both; with one page,
		// position 0 hides both.
		if (position == 0) {

			mLeftImageView.setVisibility(View.INVISIBLE);
			mRightImageView
					.setVisibility(mDetailedFullscreenPager.getCount() == 1 ? View.INVISIBLE
							: View.VISIBLE);

		} else if (position == mDetailedFullscreenPager.getCount() - 1) {

			mLeftImageView
					.setVisibility(mDetailedFullscreenPager.getCount() == 1 ? View.INVISIBLE
							: View.VISIBLE);

			mRightImageView.setVisibility(View.INVISIBLE);

		} else {
			mLeftImageView.setVisibility(View.VISIBLE);
			mRightImageView.setVisibility(View.VISIBLE);
		}

		mLeftImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back one page; the pager then reports the new page to onPageSelected,
				// which sets currentPageInt and the arrows again.
				currentPageInt = currentPageInt - 1;
				mPager.setCurrentItem(currentPageInt, true);

				mPageIndicator.setCurrentItem(currentPageInt);

			}

		});
		mRightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps forward one page, in the same way as the left arrow.
				currentPageInt = currentPageInt + 1;
				mPager.setCurrentItem(currentPageInt, true);

				mPageIndicator.setCurrentItem(currentPageInt);

			}

		});
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Swipes update the shared page too, so the next arrow click starts from the page
				// actually shown.
				currentPageInt = position;
				mPageIndicator.setCurrentItem(currentPageInt);

				if (position == 0) {

					mLeftImageView.setVisibility(View.INVISIBLE);
					mRightImageView
							.setVisibility(mDetailedFullscreenPager.getCount() == 0 ? View.INVISIBLE
									: View.VISIBLE);

				} else if (position == mDetailedFullscreenPager.getCount() - 1) {

					mLeftImageView
							.setVisibility(mDetailedFullscreenPager.getCount() == 0 ? View.INVISIBLE
									: View.VISIBLE);

					mRightImageView.setVisibility(View.INVISIBLE);

				} else {
					mLeftImageView.setVisibility(View.VISIBLE);
					mRightImageView.setVisibility(View.VISIBLE);
				}
			}

		});
	}

}
