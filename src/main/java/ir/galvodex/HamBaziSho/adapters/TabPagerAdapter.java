/*
 * Gives a pager its fragments and tab titles in the order they were added. addFragment appends to
 * two parallel lists, so index i in each list belongs to the same page.
 */
package ir.galvodex.HamBaziSho.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0 to getCount() minus one throw from the list.
        return fragments.get(position);
    }

    /**
     * Appends the fragment and its title together, so both lists always have the same length.
     */
    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Uses the same index as getItem and relies on the two lists staying in step.
        return titles.get(position);
    }
}
