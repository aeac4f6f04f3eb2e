/*
 * Receives a single integer value from the code holding an implementation.
 */
package vee.HexWhale.LenDen.aUI.Adapters;

public interface NotificationCounter {

	public void setValue(int val);
}
