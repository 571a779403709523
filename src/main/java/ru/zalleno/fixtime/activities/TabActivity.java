/*
 * Previews each ItemFactory.ViewType in its own tab and saves the chosen one. TabPagerAdapter
 * gives tab i a TimelineFragment built for ViewType.values()[i], and the page listener tracks the
 * same index into viewType. The Apply button stores that type's name under the "viewType"
 * preference, reloads ItemFactory, shows a toast and, 500 ms later, ThemeDialog. Tab titles come
 * from R.array.tabs_titles, which sets the tab count and must list the types in enum order.
 */
package ru.zalleno.fixtime.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import ru.zalleno.fixtime.custom.ItemFactory;
import ru.zalleno.fixtime.dialogs.ThemeDialog;
import ru.zalleno.fixtime.fragments.TimelineFragment;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.PreferencesUtils;

/**
 * Lets the user choose and apply the timeline view type
 */
public class TabActivity extends BaseActivity {

    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;
    /**
     * Stays DEFAULT until the user changes page, because ViewPager does not report the first page
     * shown as selected.
     */
    private ItemFactory.ViewType viewType = ItemFactory.ViewType.DEFAULT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_activity);
        // Initialize the ViewPager and set an adapter
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new TabPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Bind the tabs to the ViewPager
        tabStrip.setViewPager(viewPager);
        // The strip makes itself the pager's listener in setViewPager and forwards page events, so
        // the listener is set on the strip; setting it on the pager afterwards would cut the strip
        // off.
        tabStrip.setOnPageChangeListener(pageChangeListener);
        findViewById(R.id.applyButton).setOnClickListener(applyClickListener);
    }

    //save selected viewType in preferences
    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Stored by enum constant name, the same form that getItem passes to each
            // TimelineFragment.
            PreferencesUtils.putString(TabActivity.this, "viewType", viewType.name());
            ItemFactory.getInstance().load();
            Toast.makeText(TabActivity.this, R.string.timeline_view_applied, Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ThemeDialog.newInstance().show(getFragmentManager(), ThemeDialog.class.getSimpleName());
                }
            }, 500);
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            // The home (up) button acts as Back, so it also passes through BaseActivity's
            // TaskQueue check.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * FragmentPagerAdapter calls getItem only for pages it has not created yet, and keeps those
     * fragments in the FragmentManager.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        private final String[] tabTitles;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            tabTitles = getResources().getStringArray(R.array.tabs_titles);
        }

        @Override
        public Fragment getItem(int position) {
            TimelineFragment fragment = new TimelineFragment();
            Bundle bundle = new Bundle();
            // Indexes the enum by page position, so tabs_titles must not have more entries than
            // ViewType has constants.
            bundle.putString("viewType", ItemFactory.ViewType.values()[position].name());
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            Log.e("FixTime", "onPageSelected " + position);
            // Uses the same position-to-type mapping as getItem, so the stored type matches the
            // page shown.
            viewType = ItemFactory.ViewType.values()[position];
        }
    };
}
