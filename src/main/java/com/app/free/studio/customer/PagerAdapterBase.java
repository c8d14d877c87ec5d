package com.app.free.studio.customer;

import android.support.v4.view.o;

/**
 * Page adapter of the horizontal lock pager.
 */
public abstract class PagerAdapterBase extends o {
}
