package ir.galvodex.HamBaziSho.adapters;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends p {
    /**
     * Kept in step with fragments by addFragment, so index i in both lists belongs to the same
     * tab.
     */
    private final List<g> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(l fm) {
        super(fm);
    }

    @Override
    public g a(int position) {
        // Positions outside 0 to b() minus one throw from the list.
        return fragments.get(position);
    }

    public void addFragment(g fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }
}
