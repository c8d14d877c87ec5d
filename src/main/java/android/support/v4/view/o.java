package android.support.v4.view;

import android.view.View;

/**
 * Supplies the pages of a {@link ViewPager}.
 */
public abstract class o {

    /** Number of pages. */
    public abstract int a();

    /** Adds the page at position to the container and returns the object that stands for it. */
    public abstract Object a(View container, int position);

    /** Removes the page at position from the container. */
    public abstract void b(View container, int position);

    /** Whether view is the page that object stands for. */
    public abstract boolean a(View view, Object object);
}
