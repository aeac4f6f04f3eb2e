/*
 * Callback receiving a ScrollViewExt's current and previous scroll offsets.
 */
package vee.HexWhale.LenDen.aUI;

public interface ScrollViewListener {

    void onScrollChanged(ScrollViewExt scrollView, int x, int y, int oldx, int oldy);
}
