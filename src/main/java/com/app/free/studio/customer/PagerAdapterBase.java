package com.app.free.studio.customer;

import android.support.v4.view.PagerAdapter;

/**
 * Page adapter of the horizontal lock pager.
 */
public abstract class PagerAdapterBase extends PagerAdapter {
}
