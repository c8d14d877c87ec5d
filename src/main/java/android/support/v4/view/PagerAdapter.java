package android.support.v4.view;

import android.view.View;

/**
 * Supplies the pages of a {@link ViewPager}.
 */
public abstract class PagerAdapter {

    /** Number of pages. */
    public abstract int getCount();

    /** Adds the page at position to the container and returns the object that stands for it. */
    public abstract Object instantiateItem(View container, int position);

    /** Removes the page at position from the container. */
    public abstract void destroyItem(View container, int position);

    /** Whether view is the page that object stands for. */
    public abstract boolean isViewFromObject(View view, Object object);
}
