/*
 * Builds the home tab as a pager of three child fragments (home sections at 0, latest at 1, A-Z
 * list at 2) joined to a tab strip that takes its labels from the same titles array. A page-change
 * listener passes each selected position to the callback given at construction. The pager's page
 * count, its labels and its offscreen limit all come from that array, so a new tab needs an entry
 * there and a matching case in getItem.
 */
package kc.app.reader.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kc.app.reader.R;
import kc.app.reader.fragments.innerfragments.InnerHomeFragment;
import kc.app.reader.fragments.innerfragments.LatestFragment;
import kc.app.reader.fragments.innerfragments.ListFragment;
import kc.app.reader.utils.ViewPagerCallback;

/**
 * Home tab: a tab strip over a pager holding the home sections, the latest releases and the A-Z
 * list. The callback hears every selected page.
 */
public class HomeFragment extends Fragment {

    /**
     * Null when the no-argument constructor was used, which is why the listener checks it before
     * use.
     */
    private ViewPagerCallback cb;

    /**
     * Used when the system restores the tab after a rotation; its pages then report to no one.
     */
    public HomeFragment() {
    }

    public HomeFragment(ViewPagerCallback cb) {
        this.cb = cb;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_home, container, false);
        final int[] titles = {R.string.home_tab_home, R.string.home_tab_latest, R.string.home_tab_list};
        ViewPager pager = v.findViewById(R.id.home_pager);
        // With three titles the limit is 2, so every page stays alive once created and none is
        // rebuilt when the user switches tabs.
        pager.setOffscreenPageLimit(titles.length - 1);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0, and any other position without its own case, gets the home sections
                // page.
                switch (position) {
                    case 1:
                        return new LatestFragment();
                    case 2:
                        return new ListFragment();
                    default:
                        return new InnerHomeFragment();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Labels come from string resources, so the tab text follows the device language.
                return getString(titles[position]);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Without a callback, page changes still happen but are not reported.
                if (cb != null) {
                    cb.switchTo(position);
                }
            }
        });
        TabLayout tabs = v.findViewById(R.id.home_tabs);
        tabs.setupWithViewPager(pager);
        return v;
    }
}
