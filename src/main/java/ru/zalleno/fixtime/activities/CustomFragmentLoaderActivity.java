/*
 * Toolbar screen that shows whichever Fragment class arrives in the "fragment" intent extra. It
 * creates that fragment through its no-argument constructor and gives it all intent extras as
 * arguments. The fragment is tagged with its class's simple name, so after recreation the restored
 * one is found by that tag and is not added a second time. onResult lets a caller put a title into
 * the toolbar's own text view.
 */
package ru.zalleno.fixtime.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.ui.ResultCallback;

/**
 * Hosts the fragment whose class is passed in the "fragment" extra
 */

public class CustomFragmentLoaderActivity extends BaseActivity implements ResultCallback {

    private Toolbar toolbar;
    private Fragment fragment;

    @Override
    public void onResult(String title){
        ((TextView) toolbar.findViewById(R.id.textView)).setText(title);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_with_toolbar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The built-in title is hidden; the text shown on the toolbar comes only from onResult.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Must hold a Class of an android.app.Fragment subclass that has an accessible no-argument
        // constructor.
        Class fragmentClass = (Class) getIntent().getSerializableExtra("fragment");

        FragmentManager fragmentManager = getFragmentManager();
        fragment = fragmentManager.findFragmentByTag(fragmentClass.getSimpleName());
        if (fragment == null) {
            try {
                fragment = (Fragment) fragmentClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            fragment.setArguments(getIntent().getExtras());

            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment, fragment.getClass().getSimpleName()).commit();
        }
    }

}
