package com.app.free.studio.customer;

import android.content.Context;
import android.support.v4.view.ViewPager;

/**
 * The lock pages one above the other.
 */
public class PatternHost extends ViewPager {

    public PatternHost(Context context) {
        super(context, true);
    }

    /** Shows the page at mode (1 is the clock page). */
    public void setMode(int mode) {
        // mode is used as the page index as it stands, with no range check.
        setCurrentItem(mode);
    }
}
