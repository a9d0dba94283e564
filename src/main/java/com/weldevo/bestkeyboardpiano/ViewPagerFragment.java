/*
 * Shows a two-page ViewPager: a rating page and a more-apps page. setCurrentItem stores the page
 * to open first in a static field and maps any value outside 0 to 1 to the rating page.
 * onCreateView inflates the pager, attaches an adapter built on the child fragment manager and
 * selects that page. The adapter creates a fresh fragment for each position and takes page titles
 * from string resources.
 */
package com.weldevo.bestkeyboardpiano;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.weldevo.bestkeyboardpiano.R;
import pl.weldevo.viewpager.MoreAppsFragment;
import pl.weldevo.viewpager.RatingFragment;

public class ViewPagerFragment extends Fragment {
    public static final int RATING = 0;
    public static final int MORE_APPS = 1;
    /**
     * Static, so it is shared by all instances, keeps its value between openings and must be set
     * before onCreateView runs.
     */
    private static int currentItem = 0;

    public static void setCurrentItem(int position) {
        // For example, setCurrentItem(5) or setCurrentItem(-1) opens RATING.
        if (position < 0 || position > 1) {
            position = 0;
        }
        currentItem = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.view_pager, container, false);
        ViewPager pager = rootView.findViewById(R.id.pager);

        // The child fragment manager ties the pages to this fragment, so they are removed along
        // with it.
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getChildFragmentManager());

        pager.setAdapter(pagerAdapter);

        pager.setCurrentItem(currentItem);
        return rootView;
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Must match the cases in getItem and getPageTitle. Position 0 is RATING and position 1 is
         * MORE_APPS.
         */
        private static final int NUM_ITEMS = 2;

        public MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // The state adapter destroys off-screen pages and may request them again, so a new
            // instance is returned on every call.
            switch (position) {
                case RATING:
                    return new RatingFragment();

                case MORE_APPS:
                    return new MoreAppsFragment();
            }
            return null;
        }

        // Returns the page title for the top indicator
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case RATING:
                    return getResources().getString(R.string.information);

                case MORE_APPS:
                    return getResources().getString(R.string.more_apps);
            }
            return "";
        }

    }
}
