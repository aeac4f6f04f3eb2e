// Stand-in for the support library's SparseArrayCompat, which the served support-v4 (r7) lacks:
// it hands everything on to android.util.SparseArray.
package android.support.v4.util;

import android.util.SparseArray;

public class SparseArrayCompat<E> extends SparseArray<E> {
}
