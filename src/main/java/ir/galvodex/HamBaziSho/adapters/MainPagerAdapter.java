/*
 * Supplies two pager pages, the global message fragment and the user's own inbox fragment, with a
 * tab title for each.
 */
package ir.galvodex.HamBaziSho.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ir.galvodex.HamBaziSho.fragments.GlobalMessageFragment;
import ir.galvodex.HamBaziSho.fragments.InboxFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return GlobalMessageFragment.getInstance();
        } else if (position == 1) {
            return InboxFragment.getInstance();
        }
        // Only reached for positions outside 0 and 1, which getCount never allows.
        return null;
    }

    @Override
    public int getCount() {
        // Fixes the page count at two, matching the two positions getItem handles.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "پیام همگانی";
        } else if (position == 1) {
            return "پیام های من";
        }
        return super.getPageTitle(position);
    }
}
