/*
 * Backs a ViewPager with a fixed list of fragments: the page position is the list index and the
 * page count is the list size.
 */
package hr.fenmera.adeopos.gui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the POS screen's ViewPager: the given fragments, in order. All pages are resumed;
 * the page shown gets the user-visible hint.
 */
public class PagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;

    public PagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
        // With this behaviour the page shown gets setUserVisibleHint(true) and the other pages get
        // false, while all pages stay resumed.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        // The list is stored as given, so its order is the page order.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
