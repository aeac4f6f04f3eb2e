/*
 * A ScrollView that passes each scroll change, with old and new offsets, to an optional listener.
 */
package vee.HexWhale.LenDen.aUI;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports every scroll to its ScrollViewListener.
 */
public class ScrollViewExt extends ScrollView {
    private ScrollViewListener scrollViewListener;

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The parent call runs first, so the scroll has taken effect before the listener hears of
        // it.
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, scrolls are simply not reported.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
