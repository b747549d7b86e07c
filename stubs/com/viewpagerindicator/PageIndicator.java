// Stand-in for the ViewPagerIndicator library's PageIndicator interface (not served by a
// registry): the one member the app calls.
package com.viewpagerindicator;

import androidx.viewpager.widget.ViewPager;

public interface PageIndicator {

    /** Binds the indicator to the pager it shows the position of. */
    void setViewPager(ViewPager view);
}
