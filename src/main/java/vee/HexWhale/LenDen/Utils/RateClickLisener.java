/*
 * Single-method callback for reacting to a rate click, carrying no arguments.
 */
package vee.HexWhale.LenDen.Utils;

public interface RateClickLisener {
    void onRateClick();
}
