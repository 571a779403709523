/*
 * Robolectric tests that drive the settings screens through their views: settings opened from the
 * launcher's toolbar menu, general settings, time format, timeline view type, theme and help.
 * Navigation is followed by reading the intent an activity started and launching it with start, so
 * click returns the next screen, or null when a gated button starts nothing. The static helpers
 * find, first, clickText and rows search view trees by text or class and read list rows from
 * adapters; ReminderTest uses clickText and resetSingletons as well. resetSingletons runs before
 * and after each test.
 */
package ru.zalleno.fixtime;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ru.zalleno.fixtime.activities.CustomFragmentLoaderActivity;
import ru.zalleno.fixtime.activities.StartActivity;
import ru.zalleno.fixtime.activities.TabActivity;
import ru.zalleno.fixtime.activities.TimesListActivity;
import ru.zalleno.fixtime.custom.HistoryCache;
import ru.zalleno.fixtime.custom.ItemFactory;
import ru.zalleno.fixtime.database.DatabaseManager;
import ru.zalleno.fixtime.fragments.ExportFragment;
import ru.zalleno.fixtime.fragments.HelpFragment;
import ru.zalleno.fixtime.fragments.SettingsFragment;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.PreferencesUtils;
import ru.zalleno.fixtime.helper.TaskQueue;
import ru.zalleno.fixtime.helper.ThemeUtils;
import ru.zalleno.fixtime.util.DateUtils;
import ru.zalleno.fixtime.util.RelativeTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, general settings, time format, view type, theme, help, locales. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private App app;
    private DatabaseManager db;

    @Before
    public void setUp() {
        // The calendar provider is registered before the app's database is used.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        app = (App) RuntimeEnvironment.getApplication();
        db = app.getDatabaseManager();
        // Resetting before as well as after means each test here starts with fresh singletons,
        // whatever ran earlier in the process.
        resetSingletons();
    }

    @After
    public void tearDown() {
        resetSingletons();
    }

    /** The app's process-wide singletons would otherwise carry one test's state into the next. */
    static void resetSingletons() {
        try {
            // Each of these four classes keeps its singleton in a static field named "instance";
            // nulling it drops the object a previous test used.
            for (Class<?> c : new Class<?>[]{ItemFactory.class, TaskQueue.class, HistoryCache.class, RelativeTimeFormatter.class}) {
                Field f = c.getDeclaredField("instance");
                f.setAccessible(true);
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test instead of leaving old state in place.
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search, in child order, for the first TextView whose text equals the given text
     * exactly, so dialog buttons are found by their labels; returns null if none matches.
     */
    static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the view itself if it has the class, otherwise the first match depth-first among its
     * children, or null.
     */
    static <T extends View> T first(View view, Class<T> cls) {
        if (cls.isInstance(view)) {
            return cls.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = first(((ViewGroup) view).getChildAt(i), cls);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void clickText(Dialog dialog, String text) {
        // When no view shows the text, find returns null and this call throws, failing the test;
        // idling afterwards runs what the click posted, such as a dismissal or a new dialog.
        find(dialog.getWindow().getDecorView(), text).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Texts of the rows the list's adapter makes. */
    static List<String> rows(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each row is made fresh by the adapter with no view to reuse, so the texts come
            // without laying out the list; with no adapter the result is empty.
            collect(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    private static Activity start(Intent intent) {
        Class<?> cls;
        try {
            // The activity class comes from the intent's component, so intents that the app
            // started can be launched as the system would launch them.
            cls = Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup() brings the activity to resumed state; the idle then runs work it posted.
        Activity activity = (Activity) Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static String title(Activity activity) {
        // The screen title is the text view inside the toolbar.
        return ((TextView) activity.findViewById(R.id.toolbar).findViewById(R.id.textView)).getText().toString();
    }

    /** Settings as the timelines screen's menu opens it. */
    private Activity openSettings() {
        // Starts the launcher activity and triggers the toolbar menu's settings item.
        Activity main = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        ((android.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Settings is a fragment, passed as its class in the "fragment" extra of the started
        // activity.
        assertEquals(SettingsFragment.class, intent.getSerializableExtra("fragment"));
        return start(intent);
    }

    private Activity click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Null when the click started no activity, which the gated buttons rely on.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    @Test
    public void settingsAndGeneralSettings() {
        Activity settings = openSettings();
        assertEquals("Settings", title(settings));
        // Gate: in the free build these buttons open nothing
        for (int id : new int[]{R.id.viewSettingsButton, R.id.exportSettingsButton, R.id.googleCalendarButton, R.id.goToBackupButton}) {
            assertNull(click(settings, id));
        }

        Activity general = click(settings, R.id.generalSettingsButton);
        assertEquals("General settings", title(general));
        TextView exitAction = (TextView) general.findViewById(R.id.onExitActionTextView);
        assertEquals("Ask every time", exitAction.getText().toString());
        general.findViewById(R.id.actionOnBackButton).performClick();
        // The back-action choice appears as the latest dialog holding a list; its three rows are
        // checked in order.
        ListView items = first(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        assertEquals("[Ask every time, Save changes, Discard changes]", rows(items).toString());
        // Position 1, "Save changes", stores saving mode 1 and updates the label at once.
        items.performItemClick(null, 1, 1);
        assertEquals(1, PreferencesUtils.getSavingMode(app));
        assertEquals("Save changes", exitAction.getText().toString());

        CompoundButton createNote = (CompoundButton) general.findViewById(R.id.createTimestampOnCreatingProject);
        assertTrue(createNote.isChecked());
        createNote.performClick();
        // The unchecked option is stored and read back as the string "false"; TRUE is only the
        // default for a missing value.
        assertEquals("false", db.getInfo("timestamp_after_project", Boolean.TRUE));
    }

    @Test
    public void timeFormatChangesTheLists() throws Exception {
        long projectId = db.insertProject("Work");
        // Today's date at 14:05; seconds are left as they are, since the list shows only hours and
        // minutes.
        Calendar time = Calendar.getInstance();
        time.set(Calendar.HOUR_OF_DAY, 14);
        time.set(Calendar.MINUTE, 5);
        ContentValues note = new ContentValues();
        note.put("comment", "Lunch");
        note.put("time", time.getTimeInMillis());
        note.put("color", 0);
        note.put("alarm", 0L);
        note.put("project_id_fk", projectId);
        db.insertTime(note);
        Bundle extras = new Bundle();
        // The timeline activity takes its project under the "extras" key.
        extras.putParcelable("extras", db.getProject(String.valueOf(projectId)));
        Intent openTimeline = new Intent(app, TimesListActivity.class).putExtras(extras);
        assertTrue(listShows(start(openTimeline), "14:05 - Lunch"));

        Activity format = click(openSettings(), R.id.timeFormatButton);
        assertEquals("Time format", title(format));
        assertTrue(((CompoundButton) format.findViewById(R.id.radioButton24)).isChecked());
        CheckBox leadZeros = (CheckBox) format.findViewById(R.id.leadZerosCheckBox);
        assertTrue(leadZeros.isChecked());
        // Switching to 12 hours and unchecking leading zeros, then leaving with back, closes the
        // screen and stores "h:mm a".
        format.findViewById(R.id.radioButton12).performClick();
        leadZeros.performClick();
        format.onBackPressed();
        assertTrue(format.isFinishing());
        assertEquals("h:mm a", db.getInfo("time_pattern", "HH:mm"));

        // A freshly started timeline shows the new pattern.
        assertTrue(listShows(start(openTimeline), "2:05 PM - Lunch"));
    }

    private static boolean listShows(Activity list, String text) throws InterruptedException {
        ListView listView = (ListView) list.findViewById(R.id.listView);
        // The rows may not be present right after start, so this idles the main looper and sleeps
        // 20 ms between up to 250 checks, about five seconds in all, before returning false.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            if (rows(listView).contains(text)) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void viewTypeAppliedThenThemeDialog() {
        // The gated settings button would start TabActivity with empty extras
        Activity tabs = start(new Intent(app, TabActivity.class).putExtras(new Bundle()));
        ListView preview = (ListView) tabs.findViewById(R.id.listView);
        assertFalse(rows(preview).isEmpty());
        // Tapping the "Ultra" tab still leaves a filled preview list.
        find(tabs.findViewById(R.id.tabs), "Ultra").performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(rows((ListView) tabs.findViewById(R.id.listView)).isEmpty());
        tabs.findViewById(R.id.applyButton).performClick();
        // Applying stores the name and updates ItemFactory in the same process.
        assertEquals("ULTRA", PreferencesUtils.getString(app, "viewType", null));
        assertEquals(ItemFactory.ViewType.ULTRA, ItemFactory.getInstance().getViewType());
        assertEquals("Timeline view applied", ShadowToast.getTextOfLatestToast());
        assertNull(tabs.getFragmentManager().findFragmentByTag("ThemeDialog"));
        // The theme dialog appears only after the main looper advances; 500 ms of looper time is
        // enough here.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNotNull(tabs.getFragmentManager().findFragmentByTag("ThemeDialog"));
    }

    @Test
    public void themeStoredAndAppliedAfterRestart() {
        Activity tabs = start(new Intent(app, TabActivity.class));
        // Accent color of the default theme, compared later with the accent after the theme
        // change.
        assertEquals(0xFFFF5722, ThemeUtils.getThemeColor(tabs, R.attr.colorAccent));
        ru.zalleno.fixtime.dialogs.ThemeDialog.newInstance().show(tabs.getFragmentManager(), "ThemeDialog");
        ShadowLooper.idleMainLooper();
        Dialog dialog = ((DialogFragment) tabs.getFragmentManager().findFragmentByTag("ThemeDialog")).getDialog();
        // The theme dialog ends the process, which would also end the test run, so exit is
        // intercepted for the click.
        SecurityManager previous = System.getSecurityManager();
        // This manager lets every permission check pass, so restoring the previous manager works,
        // and turns any exit into a SecurityException.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            find(dialog.getWindow().getDecorView(), "Purple").performClick();
            // Reached only if the click returned without trying to exit.
            throw new AssertionError("the app was not restarted");
        } catch (SecurityException expected) {
            // ThemeDialog ends the process after starting the app again
        } finally {
            System.setSecurityManager(previous);
        }
        // Before exiting, the dialog stored theme index 2, finished the activity and recorded a
        // restart intent.
        assertEquals(2, ThemeUtils.getThemeIndex(app));
        assertTrue(tabs.isFinishing());
        Intent restart = shadowOf(tabs).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), restart.getComponent().getClassName());
        // The restart starts StartActivity in a new task and clears the activities above it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, restart.getFlags());
        Activity restarted = start(restart);
        // Starting the restarted StartActivity loads the stored theme into currentTheme, and the
        // accent color changes with it.
        assertEquals(2, ThemeUtils.currentTheme);
        assertEquals(0xFF00BFA5, ThemeUtils.getThemeColor(restarted, R.attr.colorAccent));
    }

    @Test
    public void helpFromExport() {
        Bundle args = new Bundle();
        // CustomFragmentLoaderActivity hosts the fragment class passed in the "fragment" extra,
        // here ExportFragment.
        args.putSerializable("fragment", ExportFragment.class);
        Activity export = start(new Intent(app, CustomFragmentLoaderActivity.class).putExtras(args));
        Activity help = click(export, R.id.timeHelpButton);
        // The help screen holds HelpFragment under its simple class name and shows the time
        // pattern help text.
        assertNotNull(help.getFragmentManager().findFragmentByTag(HelpFragment.class.getSimpleName()));
        assertEquals("Help", title(help));
        assertNotNull(find(help.findViewById(R.id.content_frame), app.getString(R.string.time_pattern_help)));
    }

    @Test
    @Config(qualifiers = "ru")
    public void russianRelativeTimesAndDurations() {
        long now = DateUtils.currentTimeMillis();
        // A note 2 hours before the reference gives "2 часа"; a note 5 hours after it gets "+" and
        // "часов".
        assertEquals("2 часа", DateUtils.formatRelativeTime(app, now, now + 2 * 3600000L));
        assertEquals("+5 часов", DateUtils.formatRelativeTime(app, now + 5 * 3600000L, now));
        // 26 hours, 5 minutes and 1 ms split into 1 day, 2 hours and 5 minutes; the millisecond is
        // dropped, and minutes use "мин".
        assertEquals("1д 2ч 5мин", DateUtils.formatDuration(app, 0, 26 * 3600000L + 5 * 60000L + 1));
    }
}
