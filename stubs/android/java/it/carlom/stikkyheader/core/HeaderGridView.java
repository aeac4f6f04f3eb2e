// Stand-in for StikkyHeader's HeaderGridView, which no registry serves: a plain GridView, since
// nothing here gives it a header.
package it.carlom.stikkyheader.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HeaderGridView extends GridView {

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
