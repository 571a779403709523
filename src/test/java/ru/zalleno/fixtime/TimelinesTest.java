/*
 * Checks the start screen's timelines (projects) under Robolectric, from launch through create,
 * rename, delete, reorder and open, in both the one-pane and the sw600dp two-pane layout. Each
 * test seeds projects and notes straight through DatabaseManager, launches StartActivity with the
 * launcher intent, and then acts on the UI: the toolbar's add action, the long-click menu on a
 * row's enter button, and dialog buttons. After each action it idles the main looper so posted
 * work runs. It then checks both the database (project names in the order getProjects returns
 * them) and the rows the list adapter builds. The static helpers find views by walking the view
 * tree and poll for results that arrive from background work.
 */
package ru.zalleno.fixtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import ru.zalleno.fixtime.activities.StartActivity;
import ru.zalleno.fixtime.activities.TimesListActivity;
import ru.zalleno.fixtime.adapter.SeparatorItem;
import ru.zalleno.fixtime.database.DatabaseManager;
import ru.zalleno.fixtime.fragments.TimesListFragment;
import ru.zalleno.fixtime.free.R;

/**
 * Start, create, rename, delete, reorder and open timelines.
 */
@RunWith(RobolectricTestRunner.class)
public class TimelinesTest {

    /**
     * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000. The L suffix makes the product a
     * long.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The manager the tests seed and read beside the UI. It is fetched afresh in setUp for each
     * test.
     */
    DatabaseManager db;

    @Before
    public void setUp() {
        // Registers the calendar provider under the com.android.calendar authority before any
        // activity starts, so resolver calls on that authority during start find a provider.
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        db = App.getInstance().getDatabaseManager();
    }

    static StartActivity start() {
        // setup() takes the activity through create, start, resume and visible. Idling the main
        // looper then runs the work posted during startup, so the list is filled before any
        // assertion.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static long note(DatabaseManager db, long projectId, long time) {
        // Inserts one note for the project with comment "c" plus the time, color 0 and no alarm.
        // It returns whatever insertTime returns.
        ContentValues values = new ContentValues();
        values.put("comment", "c" + time);
        values.put("time", time);
        values.put("project_id_fk", projectId);
        values.put("color", 0);
        values.put("alarm", 0L);
        return db.insertTime(values);
    }

    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Polls up to 300 times with 10 ms sleeps, about three seconds in all. It idles the main
        // looper each round so results posted back from other threads get delivered. The final
        // assertion fails the test if the condition never became true.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    static Button button(Dialog dialog, String text) {
        // Takes the first Button in the dialog's window whose text equals the given text. If none
        // matches, the cast gives null and the caller fails on its next call.
        return (Button) find(dialog.getWindow().getDecorView(),
                v -> v instanceof Button && text.contentEquals(((Button) v).getText()));
    }

    static View find(View view, Predicate<View> match) {
        // Depth-first and pre-order: the view itself is tested first, then its children in index
        // order. The search stops at the first match and gives null when nothing in the tree
        // matches.
        View found = match.test(view) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), match);
        }
        return found;
    }

    static ListView projectsList(Activity activity) {
        // Searched under content_frame, so only the timelines list is taken and not another view
        // with id listView elsewhere in the window.
        return (ListView) activity.findViewById(R.id.content_frame).findViewById(R.id.listView);
    }

    static View row(Activity activity, int position) {
        ListView list = projectsList(activity);
        // Builds a fresh row from the adapter with no convert view instead of reading an on-screen
        // child, so it works whether or not the ListView has laid out its children. Clicks on the
        // row reach the listeners the adapter set.
        return list.getAdapter().getView(position, null, list);
    }

    static void menu(Activity activity, int position, String item) {
        // A long click on a row's enter button opens a dialog holding a ListView of actions.
        row(activity, position).findViewById(R.id.enterImageButton).performLongClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) find(dialog.getWindow().getDecorView(), v -> v instanceof ListView);
        int index = 0;
        // Scans the dialog's items by text until one equals the wanted item, so the item must be
        // on the menu.
        while (!item.contentEquals((CharSequence) list.getAdapter().getItem(index))) {
            index++;
        }
        // The click uses the found index as both position and id. Idling then runs the dialog or
        // database change it starts.
        list.performItemClick(null, index, index);
        ShadowLooper.idleMainLooper();
    }

    static String names(DatabaseManager db) {
        // Joins the project names in getProjects order with single spaces. trim drops the trailing
        // space, so A, B, C gives "A B C" and an empty table gives "".
        StringBuilder names = new StringBuilder();
        for (ContentValues values : db.getProjects()) {
            names.append(values.getAsString("project_name")).append(' ');
        }
        return names.toString().trim();
    }

    /**
     * Notes at 1000 and 2000 ms after the epoch are past, and 4,000,000,000,000 ms lies far ahead
     * of the clock, so the row must count 2 past and 1 future. A non-empty list hides the hint.
     */
    @Test
    public void startShowsTimelinesWithPastAndFutureCounts() {
        assertNotNull(App.getTracker());
        assertNotNull(App.getInstance().getCalendarSync());
        long id = db.insertProject("Work");
        note(db, id, 1000L);
        note(db, id, 2000L);
        note(db, id, 4000000000000L);

        StartActivity activity = start();
        assertEquals(1, projectsList(activity).getCount());
        View row = row(activity, 0);
        assertEquals("Work", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
        assertEquals("2", ((TextView) row.findViewById(R.id.past_text_view)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.futures_text_view)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.hintTextView).getVisibility());

        // A rotation: the retained timelines list builds its rows with the new activity.
        Activity rotated = Robolectric.buildActivity(StartActivity.class).setup().recreate().get();
        // The row must be built with the recreated activity as its context, not the one destroyed
        // by the rotation.
        assertSame(rotated, row(rotated, 0).getContext());
    }

    /**
     * With no projects the hint shows. "Home" is created under the default setting. "Bare" is
     * created after timestamp_after_project is set to "false", so only Home should get a first
     * note.
     */
    @Test
    public void createTimelineRefusesEmptyNameAndFollowsFirstNoteSetting() {
        StartActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.hintTextView).getVisibility());

        String[] names = {"Home", "Bare"};
        for (String name : names) {
            if (name.equals("Bare")) {
                db.putInfo("timestamp_after_project", "false");
            }
            android.widget.Toolbar toolbar = (android.widget.Toolbar) activity.findViewById(R.id.toolbar);
            // performIdentifierAction returns true only when the menu item with that id was found
            // and handled.
            assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_add, 0));
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            Button ok = button(dialog, activity.getString(android.R.string.ok));
            // OK starts disabled and is enabled only once the input holds text.
            assertFalse(ok.isEnabled());
            ((EditText) dialog.findViewById(android.R.id.input)).setText(name);
            assertTrue(ok.isEnabled());
            ok.performClick();
            ShadowLooper.idleMainLooper();
        }

        ArrayList<ContentValues> projects = db.getProjects();
        // Creation order is kept: Home first, Bare second.
        assertEquals("Home Bare", names(db));
        assertEquals(1, db.getAllTimesForProject(projects.get(0).getAsString("_id")).size());
        assertEquals(0, db.getAllTimesForProject(projects.get(1).getAsString("_id")).size());
        assertEquals(2, projectsList(activity).getCount());
    }

    /**
     * The edit dialog must open pre-filled with the current name. Both the database and the
     * rebuilt row must show the new name.
     */
    @Test
    public void renameTimeline() {
        db.insertProject("Old");
        StartActivity activity = start();
        menu(activity, 0, activity.getString(R.string.edit_timeline));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(android.R.id.input);
        assertEquals("Old", input.getText().toString());
        input.setText("New");
        button(dialog, activity.getString(android.R.string.ok)).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("New", names(db));
        assertEquals("New", ((TextView) row(activity, 0).findViewById(R.id.text_view)).getText().toString());
    }

    /**
     * Gone is inserted first, so it is row 0. Deleting it must remove its note as well and leave
     * only Kept, both in the database and in the list.
     */
    @Test
    public void deleteTimelineTakesItsNotes() {
        long id = db.insertProject("Gone");
        note(db, id, 1000L);
        assertEquals(1, db.getAllTimesForProject(String.valueOf(id)).size());
        db.insertProject("Kept");
        StartActivity activity = start();
        menu(activity, 0, activity.getString(R.string.delete));
        button(ShadowDialog.getLatestDialog(), activity.getString(android.R.string.ok)).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("Kept", names(db));
        assertTrue(db.getAllTimesForProject(String.valueOf(id)).isEmpty());
        assertEquals(1, projectsList(activity).getCount());
    }

    /**
     * A B C: moving row 1 (B) up gives B A C. Moving the first row up and the last row down change
     * nothing. Moving row 0 (B) down gives A B C again, and row 0 must then show A.
     */
    @Test
    public void reorderTimelinesStopsAtTheEnds() {
        db.insertProject("A");
        db.insertProject("B");
        db.insertProject("C");
        StartActivity activity = start();
        String up = activity.getString(R.string.move_up);
        String down = activity.getString(R.string.move_down);

        menu(activity, 1, up);
        assertEquals("B A C", names(db));
        menu(activity, 0, up);
        menu(activity, 2, down);
        assertEquals("B A C", names(db));
        menu(activity, 0, down);
        assertEquals("A B C", names(db));
        assertEquals("A", ((TextView) row(activity, 0).findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void openTimelineInOnePaneGroupsNotesByDay() throws Exception {
        long id = db.insertProject("Trip");
        // 1,700,000,000,000 mod 86,400,000 is 80,000,000, so this is 1,699,920,000,000 (midnight
        // UTC) plus 43,200,000, which is noon UTC. For offsets under twelve hours, the first two
        // notes share a local day and the third lies two days later. That gives two day groups and
        // so two separators.
        long day = 1700000000000L - 1700000000000L % DAY + DAY / 2;
        note(db, id, day);
        note(db, id, day + 60000);
        note(db, id, day + 2 * DAY);
        StartActivity activity = start();
        row(activity, 0).findViewById(R.id.enterImageButton).performClick();

        // In one pane the click must start TimesListActivity, with the project's ContentValues
        // (holding its _id) under the "extras" key.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TimesListActivity.class.getName(), intent.getComponent().getClassName());
        ContentValues extras = intent.getParcelableExtra("extras");
        assertEquals(String.valueOf(id), extras.getAsString("_id"));

        Activity times = Robolectric.buildActivity(TimesListActivity.class, intent).setup().get();
        final ListView list = (ListView) times.findViewById(R.id.listView);
        // The notes load in the background. A count above 3 means all three notes plus at least
        // one separator have arrived.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 3);
        int separators = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof SeparatorItem) {
                separators++;
            }
        }
        assertEquals(2, separators);
        assertEquals("Trip", ((TextView) times.findViewById(R.id.textView)).getText().toString());
    }

    /**
     * sw600dp selects the two-pane layout. The right pane starts with an empty TimesListFragment,
     * and a click must fill it with the project's extras instead of starting an activity.
     */
    @Test
    @Config(qualifiers = "sw600dp")
    public void openTimelineInTwoPanesFillsRightPane() {
        long id = db.insertProject("Wide");
        StartActivity activity = start();
        Fragment right = activity.getFragmentManager().findFragmentById(R.id.right_content_frame);
        assertTrue(right instanceof TimesListFragment);
        assertNull(right.getArguments());

        row(activity, 0).findViewById(R.id.enterImageButton).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(shadowOf(activity).getNextStartedActivity());
        right = activity.getFragmentManager().findFragmentById(R.id.right_content_frame);
        ContentValues extras = right.getArguments().getParcelable("extras");
        assertEquals(String.valueOf(id), extras.getAsString("_id"));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void changesInTwoPanesFollowTheOpenTimeline() throws Exception {
        StartActivity activity = start();
        // The size of Fabric.crashes is taken before the add and compared after it, with a 200 ms
        // sleep for background work. The test therefore fails if creating a timeline adds an
        // entry.
        int crashes = io.fabric.sdk.android.Fabric.crashes.size();
        // Scoped to content_frame so the left pane's toolbar is used.
        android.widget.Toolbar toolbar = (android.widget.Toolbar) activity.findViewById(R.id.content_frame).findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_add, 0));
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.input)).setText("Work");
        button(dialog, activity.getString(android.R.string.ok)).performClick();
        ShadowLooper.idleMainLooper();
        Thread.sleep(200);
        assertEquals(crashes, io.fabric.sdk.android.Fabric.crashes.size());
        // Creating a timeline must not open it in the right pane.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.right_content_frame).getArguments());

        row(activity, 0).findViewById(R.id.enterImageButton).performClick();
        ShadowLooper.idleMainLooper();
        menu(activity, 0, activity.getString(R.string.edit_timeline));
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.input)).setText("Work renamed");
        button(dialog, activity.getString(android.R.string.ok)).performClick();
        ShadowLooper.idleMainLooper();
        View right = activity.findViewById(R.id.right_content_frame);
        // After the open timeline is renamed, the right pane's title must follow.
        assertEquals("Work renamed", ((TextView) right.findViewById(R.id.textView)).getText().toString());

        menu(activity, 0, activity.getString(R.string.delete));
        button(ShadowDialog.getLatestDialog(), activity.getString(android.R.string.ok)).performClick();
        ShadowLooper.idleMainLooper();
        // Deleting the open timeline must reset the right pane to a fragment with no arguments.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.right_content_frame).getArguments());
    }
}
