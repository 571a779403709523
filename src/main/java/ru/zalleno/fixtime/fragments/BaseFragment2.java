package ru.zalleno.fixtime.fragments;

import android.os.Bundle;

import ru.zalleno.fixtime.AppLog;

/**
 * Fragment whose licence check is skipped in the free version
 */

public class BaseFragment2 extends BaseFragment {

    /**
     * Does nothing here; subclasses may override it.
     */
    protected void onLicenceCheck() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs on every creation, after the base logging.
        AppLog.error("Check licence is not needed in free version");
    }

}
