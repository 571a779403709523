/*
 * Robolectric tests for the about screen, the pro-version dialog, and the rate dialog shown when
 * leaving the main screen; every test starts from TimelinesTest.start. The helpers trigger a
 * toolbar item or a dialog button, then idle the main looper so posted work and started activities
 * settle before the assertions. Store intents are checked as STORE plus a package name: the
 * running free package for rating, and the package without ".free" for buying.
 */
package ru.zalleno.fixtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toolbar;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ru.zalleno.fixtime.activities.CustomFragmentLoaderActivity;
import ru.zalleno.fixtime.activities.StartActivity;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.PreferencesUtils;

/**
 * About (feedback, rate, buy pro), Pro version dialog, Rate dialog on leaving the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * The same prefix ProUpgrader.openStore puts before a package name.
     */
    static final String STORE = "market://details?id=";

    @Before
    public void setUp() {
        // Runs before every test so content queries under the calendar authority reach a provider
        // during the test.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
    }

    static Intent menu(Activity activity, int id) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        // Fails when the item is hidden; action_pro, for example, is visible only in the free
        // build.
        assertTrue(toolbar.getMenu().findItem(id).isVisible());
        // performIdentifierAction returns true only when the menu listener handled the id.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        ShadowLooper.idleMainLooper();
        // Returns null when the item opened a dialog instead of an activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(Activity activity, int textRes) {
        // Clicks the button of the newest dialog whose label matches the given string resource.
        TimelinesTest.button(ShadowDialog.getLatestDialog(), activity.getString(textRes)).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aboutSendsFeedbackAndOpensStorePages() {
        Intent intent = menu(TimelinesTest.start(), R.id.action_about);
        Activity about = Robolectric.buildActivity(CustomFragmentLoaderActivity.class, intent).setup().get();
        assertEquals(about.getString(R.string.about),
                ((TextView) about.findViewById(R.id.toolbar).findViewById(R.id.textView)).getText().toString());
        // The version line and the feedback subject must both carry the app version 1.0.
        assertTrue(((TextView) about.findViewById(R.id.programm_version_tv)).getText().toString().endsWith(" 1.0"));

        about.findViewById(R.id.feedbackButton).performClick();
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("(1.0)"));

        about.findViewById(R.id.rateOnGooglePlayButton).performClick();
        Intent rate = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Rating opens the page of the running package, which ends with ".free" in this build.
        assertEquals(STORE + "ru.zalleno.fixtime.free", rate.getDataString());

        about.findViewById(R.id.buyProButton).performClick();
        // Buying always targets the package without the ".free" suffix.
        assertEquals(STORE + "ru.zalleno.fixtime", shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void proVersionDialogBuyOpensProStorePage() {
        StartActivity activity = TimelinesTest.start();
        // No activity starts, because the pro item opens a dialog.
        assertNull(menu(activity, R.id.action_pro));
        click(activity, R.string.buy_button);
        assertEquals(STORE + "ru.zalleno.fixtime", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogOnLeavingUntilRatedOrDeclined() {
        int[] answers = {R.string.later, R.string.no_thanks, R.string.rate};
        for (int answer : answers) {
            // Each round sets the flag again so the rate dialog appears, whatever the previous
            // answer did.
            PreferencesUtils.putBoolean(App.getInstance(), "show_rate_dialog", true);
            StartActivity activity = TimelinesTest.start();
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            // With the flag set, back press shows the dialog instead of finishing.
            assertFalse(activity.isFinishing());
            click(activity, answer);
            assertTrue(activity.isFinishing());
            // Only "later" keeps the flag set; "no thanks" and "rate" clear it.
            assertEquals(answer == R.string.later,
                    PreferencesUtils.getBoolean(activity, "show_rate_dialog", true));
            Intent store = shadowOf(activity).getNextStartedActivity();
            // Only "rate" opens the store page; the other two answers start nothing.
            assertEquals(answer == R.string.rate ? STORE + "ru.zalleno.fixtime.free" : null,
                    store == null ? null : store.getDataString());
        }

        // The last round answered "rate", so the flag is now false.
        StartActivity activity = TimelinesTest.start();
        int shown = ShadowDialog.getShownDialogs().size();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // No new dialog is shown, and the activity finishes at once.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertTrue(activity.isFinishing());
    }
}
