/*
 * Main screen: ProjectsFragment fills content_frame, and when the layout also has
 * right_content_frame, a TimesListFragment there shows the selected project. An intent carrying
 * "extras" ContentValues, either at launch or through onNewIntent, makes ProjectsFragment open
 * that project after a 100 ms delay. A tag-found PositionFragment remembers the last handled
 * notification id, so the same notification does not open its project twice. onCreate must set
 * notificationStore and mainFragment before it calls handleIntent, which uses both.
 */
package ru.zalleno.fixtime.activities;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import ru.zalleno.fixtime.App;
import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.dialogs.RateDialog;
import ru.zalleno.fixtime.fragments.BaseFragment;
import ru.zalleno.fixtime.fragments.PositionFragment;
import ru.zalleno.fixtime.fragments.ProjectsFragment;
import ru.zalleno.fixtime.fragments.TimesListFragment;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.PermissionUtils;
import ru.zalleno.fixtime.helper.PreferencesUtils;
import ru.zalleno.fixtime.helper.TaskQueue;
import ru.zalleno.fixtime.helper.Utils;

/**
 * Host for the ProjectsFragment
 */

public class StartActivity extends BaseActivity implements ProjectsFragment.ProjectsHost {

    private ProjectsFragment mainFragment;
    private TimesListFragment rightFragment;
    /**
     * Stores the last handled notification id for handleIntent.
     */
    private PositionFragment notificationStore;

    /**
     * Commits with state loss allowed, so the swap still goes through after the activity's state
     * was saved; such a change may be absent when that state is restored.
     */
    private void showRightFragment(BaseFragment fragment) {
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.right_content_frame, fragment, fragment.getScreenName())
                .commitAllowingStateLoss();
    }

    private void checkPermissions() {
        // Only pro builds ask for permissions; request code 0 is the case that
        // onRequestPermissionsResult handles.
        if (Utils.isProBuild()) {
            PermissionUtils
                    .requestAllPermissions(this, 0);
        }
    }

    @Override
    public void onProjectSelected(ContentValues extras) {
        // Each selection builds a fresh pane; null extras give a pane with no arguments, which
        // onReloadRequested then leaves as it is.
        rightFragment = new TimesListFragment();
        if (extras != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("extras", extras);
            rightFragment.setArguments(bundle);
        }
        showRightFragment(rightFragment);
    }

    public void handleIntent(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            AppLog.error("RETURN - null or empty EXTRAS");
            return;
        }

        final ContentValues extras = intent.getExtras().getParcelable("extras");
        if (extras == null) {
            AppLog.error("RETURN - null values");
            return;
        }

        // skip a notification that was already handled
        if (extras.containsKey("notification_id")) {
            int notificationId = extras.getAsInteger("notification_id");
            // Equal ids return early. A different id replaces the stored one first, so a later
            // delivery of that same intent returns here. Intents without notification_id skip this
            // check and always open.
            if (notificationId == notificationStore.getPosition()) {
                AppLog.error("NotificationId are the same: " + notificationId);
                return;
            } else {
                AppLog.error("New NotificationId: " + notificationId);
                notificationStore.setPosition(notificationId);
            }
        }

        // Posted 100 ms later instead of called directly, so openProject runs after onCreate or
        // onNewIntent has returned and after the fragment transactions committed above have run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.error("HANDLER START");
                mainFragment.openProject(extras, true);

            }
        }, 100);
    }

    /**
     * Opens the right pane's project anew from the database, so it shows the new name, or no
     * project once it is deleted; a pane with no project is left as it is.
     */
    @Override
    public void onReloadRequested() {
        if (rightFragment != null && rightFragment.getArguments() != null) {
            ContentValues extras = rightFragment.getArguments().getParcelable("extras");
            // Looks the project up by the "_id" in the pane's stored extras; an empty
            // ContentValues from getProject is turned into null below.
            ContentValues project = ((App) getApplication()).getDatabaseManager().getProject(extras.getAsString("_id"));
            onProjectSelected(project.size() == 0 ? null : project);
        }
    }

    @Override
    public void onBackPressed() {

        if (!TaskQueue.getInstance().isHeadActive()) {
            // Repeats BaseActivity's TaskQueue check. While "show_rate_dialog" is true, which is
            // also its value when it was never stored, the rate dialog is shown instead of
            // leaving; only a false flag falls through to the default Back.
            if (PreferencesUtils.getBoolean(this, "show_rate_dialog", true)) {
                RateDialog rateDialog = RateDialog.newInstance();
                rateDialog.show(getFragmentManager(), rateDialog.getTagName());
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);

        FragmentManager fragmentManager = getFragmentManager();
        notificationStore = (PositionFragment) fragmentManager.findFragmentByTag(PositionFragment.class.getSimpleName());
        if (notificationStore == null) {
            notificationStore = new PositionFragment();
            // Added with no container, so this fragment has no view and serves only as storage.
            fragmentManager.beginTransaction().add(notificationStore, PositionFragment.class.getSimpleName()).commit();
        }
        mainFragment = (ProjectsFragment) fragmentManager.findFragmentByTag(ProjectsFragment.class.getSimpleName());
        if (mainFragment == null) {
            mainFragment = new ProjectsFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.content_frame, mainFragment, mainFragment.getScreenName());
            ft.commit();
        }

        // right_content_frame exists only in the two-pane layout; in a one-pane layout
        // rightFragment stays null here until a project is selected.
        if (findViewById(R.id.right_content_frame) != null) {
            rightFragment = (TimesListFragment) fragmentManager.findFragmentByTag(TimesListFragment.class.getSimpleName());

            if (rightFragment == null) {
                rightFragment = new TimesListFragment();
                showRightFragment(rightFragment);
            }
        }
        AppLog.error("StartActivity New Intent on onCreate");
        // Runs on every onCreate, including when the activity is recreated with the same intent
        // still attached.
        handleIntent(getIntent());

        checkPermissions();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest intent, so a later onCreate handles this one
        // rather than the launch intent.
        setIntent(intent);
        AppLog.error("StartActivity onNewIntent");
        handleIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                }
                return;
            }
        }
    }
}
