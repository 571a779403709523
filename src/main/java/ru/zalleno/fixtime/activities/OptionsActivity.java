/*
 * Toolbar screen hosting an EditTimestampFragment that gets the intent's extras as its arguments;
 * the toolbar title text is set through onResult.
 */
package ru.zalleno.fixtime.activities;

import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.fragments.EditTimestampFragment;
import ru.zalleno.fixtime.ui.ResultCallback;

/**
 * Host for options view (PREFERENCES)
 */

public class OptionsActivity extends BaseActivity implements ResultCallback {

    private EditTimestampFragment optionsFragment;

    private Toolbar toolbar;

    /**
     * ResultCallback entry: writes the given title into the toolbar's text view, because the
     * toolbar's built-in title is turned off in onCreate.
     */
    @Override
    public void onResult(String title){
        ((TextView) toolbar.findViewById(R.id.textView)).setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.options_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        FragmentManager fragmentManager = getFragmentManager();
        // Looks up the same tag used in the commit below, so on recreation the restored fragment
        // is reused rather than a second one being added.
        optionsFragment = (EditTimestampFragment) fragmentManager.findFragmentByTag("OptionsFragment");
        if (optionsFragment == null) {
            optionsFragment = new EditTimestampFragment();

            optionsFragment.setArguments(getIntent().getExtras());

            fragmentManager.beginTransaction().replace(R.id.content_frame, optionsFragment, "OptionsFragment").commit();
        }
    }

}
