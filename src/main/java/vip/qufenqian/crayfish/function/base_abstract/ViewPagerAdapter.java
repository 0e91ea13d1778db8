/*
 * Pager adapter over a fixed list of fragments with an optional parallel list of page titles; a
 * null or empty fragment list gives zero pages.
 */
package vip.qufenqian.crayfish.function.base_abstract;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragments;
    private List<String> titles;

    /**
     * Both lists are kept by reference, so later changes to them show through the adapter.
     */
    protected ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        if (null != fragments && fragments.size() > 0) {
            return fragments.get(position);
        }
        return null;
    }

    @Override
    public int getCount() {
        if (null != fragments && fragments.size() > 0) {
            return fragments.size();
        }
        return 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed by page position, so the list needs an entry per fragment; a null
        // list gives empty titles.
        if (null != titles) {
            return titles.get(position);
        }
        return "";
    }

}
