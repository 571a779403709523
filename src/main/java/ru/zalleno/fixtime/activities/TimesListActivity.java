/*
 * One-pane host for TimesListFragment: the fragment gets the intent's extras as arguments, a
 * restored instance is reused, and activity results are passed on to it.
 */
package ru.zalleno.fixtime.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;

import ru.zalleno.fixtime.fragments.TimesListFragment;
import ru.zalleno.fixtime.free.R;

/**
 * Host for the TimesListFragment
 */
public class TimesListActivity extends BaseActivity {

    private TimesListFragment timesFragment;

    //callback for TimesListFragment
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards every request code to the fragment without calling super; before onCreate has
        // set timesFragment, there is nothing to forward to.
        if (timesFragment != null) {
            timesFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_one_frame);
        FragmentManager fragmentManager = getFragmentManager();
        timesFragment = (TimesListFragment) fragmentManager.findFragmentByTag(TimesListFragment.class.getSimpleName());
        if (timesFragment == null) {
            timesFragment = new TimesListFragment();
            timesFragment.setArguments(getIntent().getExtras());
            fragmentManager.beginTransaction().replace(R.id.content_frame, timesFragment, timesFragment.getScreenName()).commit();
        }
    }
}
