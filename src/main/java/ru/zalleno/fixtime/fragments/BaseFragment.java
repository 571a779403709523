/*
 * Base class for the app's screen fragments: it logs lifecycle steps under the screen name and
 * sends an analytics screen view in onCreate. It holds the App instance taken in onAttach, and it
 * removes itself from the TaskQueue in onDestroy. Back handling is exposed through
 * Selectable.isSelected, which subclasses shape only by overriding handleBackPressed.
 */
package ru.zalleno.fixtime.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.zalleno.fixtime.App;
import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.helper.TaskQueue;
import ru.zalleno.fixtime.ui.Selectable;

/**
 * Base fragment that logs its lifecycle and reports screen views
 */
public class BaseFragment extends Fragment implements Selectable {

    /**
     * Set in onAttach; it is null until the fragment has been attached.
     */
    private App app;

    /**
     * Return true if the fragment handled the request itself, false by default
     */
    protected boolean handleBackPressed() {
        return false;
    }

    protected App getApp() {
        return app;
    }

    public String getScreenName() {
        // The simple class name labels both the log lines and the analytics screen.
        return this.getClass().getSimpleName();
    }

    /**
     * False while detached, otherwise whatever handleBackPressed reports. It is final, so subclasses
     * change this only through handleBackPressed.
     */
    @Override
    public final boolean isSelected() {
        boolean result = false;
        if (getActivity() != null) {
            result = handleBackPressed();
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.app = (App)activity.getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLog.info(getScreenName() + " onCreateView");
        // The base class gives no view; subclasses inflate their own and call this only for the
        // log line.
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.info(getScreenName() + " onCreate");
        // The screen name is set on the tracker before the screen-view hit is sent, so the hit is
        // recorded under this fragment's name.
        App.getTracker().setScreenName(getScreenName());
        App.getTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onDestroy() {
        // This pairs with the push in EditTimestampFragment.onCreate, so a destroyed fragment is
        // not left in the queue.
        TaskQueue.getInstance().remove(this);
        AppLog.error(getScreenName() + " onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        AppLog.warn(getScreenName() + " onDestroyView");
        super.onDestroyView();
    }
}
