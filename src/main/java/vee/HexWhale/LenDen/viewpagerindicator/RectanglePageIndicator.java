/*
 * Draws one rectangle per page of the attached ViewPager's adapter, centred in a row. The current
 * page's rectangle is filled white and the others are grey outlines. The current page is only what
 * setCurrentItem last set.
 */
package vee.HexWhale.LenDen.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One rectangle per page of its ViewPager, centred in a row; the current page's is filled.
 */
public class RectanglePageIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private int mCurrentPage;

    public RectanglePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        invalidate();
    }

    /**
     * Not synced from the ViewPager. The caller must report page changes here.
     */
    public void setCurrentItem(int item) {
        mCurrentPage = item;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or adapter, nothing is drawn.
        int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
        float width = getHeight() * 2f, gap = getHeight();
        // Centres the row. Example: height 10 and width 200 with 3 pages give rectangles 20 wide
        // with gaps of 10, a row 3×30−10 = 80 wide, and left = (200−80)/2 = 60.
        float left = (getWidth() - count * (width + gap) + gap) / 2;
        mPaint.setStrokeWidth(2);
        for (int i = 0; i < count; i++) {
            mPaint.setColor(i == mCurrentPage ? Color.WHITE : Color.GRAY);
            mPaint.setStyle(i == mCurrentPage ? Paint.Style.FILL : Paint.Style.STROKE);
            float x = left + i * (width + gap);
            // A 1 px inset at the top and bottom keeps the 2 px stroke inside the view.
            canvas.drawRect(x, 1, x + width, getHeight() - 1, mPaint);
        }
    }
}
