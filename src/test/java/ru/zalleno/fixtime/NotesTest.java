/*
 * Robolectric tests that drive timelines as a user would: StartActivity is built from a launcher
 * intent, its first row's enter button yields the intent for TimesListActivity, and the toolbar,
 * action-mode menus and dialogs are used to add, edit, delete, move, search and colour notes. Each
 * result is checked both in DatabaseManager and in the list's rows. Rows load on LoadItemsThread
 * threads, so settle joins them and then idles the main looper before rows are counted. setUp
 * inserts the timeline "Work" for every test, and tearDown stops StartActivity whenever
 * openTimeline built it.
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
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.calendar.CalendarProvider;
import com.devadvance.circularseekbar.CircularSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;

import ru.zalleno.fixtime.activities.OptionsActivity;
import ru.zalleno.fixtime.activities.StartActivity;
import ru.zalleno.fixtime.activities.TimesListActivity;
import ru.zalleno.fixtime.adapter.BaseItem;
import ru.zalleno.fixtime.dialogs.ColorChooserDialog;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.PreferencesUtils;

/** Notes in a timeline: their editor, details, deletion, moving, search, colour. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    private App app;
    /**
     * Kept so that tearDown can stop StartActivity.
     */
    private ActivityController<StartActivity> startController;
    /**
     * Kept so that addNote can recreate the timeline screen.
     */
    private ActivityController<TimesListActivity> listController;
    /**
     * StartActivity as built by openTimeline; addNote reads its timeline counts.
     */
    private Activity start;
    /**
     * Id of "Work"; note() and notes() default to it.
     */
    private long projectId;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
        app = (App) RuntimeEnvironment.getApplication();
        // Being the only timeline, "Work" is the first row that openTimeline enters.
        projectId = app.getDatabaseManager().insertProject("Work");
    }

    /** The timelines screen stops listening for reloads, as when the app closes. */
    @After
    public void tearDown() {
        if (startController != null) {
            startController.pause().stop().destroy();
        }
    }

    /**
     * Returns the previous calendar day at the given local time with milliseconds zeroed. For
     * example, yesterday(11, 30, 0) − yesterday(10, 0, 0) = 5,400,000 ms, which is 1 h 30 m.
     */
    private static long yesterday(int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Inserts a note into "Work" with colour 0. The tests pass alarm 0 for notes that should show
     * no alarm.
     */
    private long note(long time, String comment, long alarm) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("comment", comment);
        values.put("color", 0);
        values.put("alarm", alarm);
        values.put("project_id_fk", projectId);
        return app.getDatabaseManager().insertTime(values);
    }

    /**
     * Rows in DatabaseManager's order, newest note first.
     */
    private ArrayList<ContentValues> notes(long project) {
        return app.getDatabaseManager().getAllTimesForProject(String.valueOf(project));
    }

    /** Waits for the list's loader threads and delivers their rows on the main thread. */
    private static void settle() throws InterruptedException {
        // Loader threads are found by class name. Each join waits at most 5 s, so a stuck loader
        // leaves a wrong count for the asserts rather than hanging the test.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().endsWith("LoadItemsThread")) {
                t.join(5000);
            }
        }
        // Runs the rows that the loader threads posted to the main thread.
        ShadowLooper.idleMainLooper();
    }

    /** StartActivity as launched, then the first timeline's enter button, as the user opens it. */
    private Activity openTimeline() throws Exception {
        startController = Robolectric.buildActivity(StartActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        start = startController.get();
        // Lets the timelines list fill before its first row is built.
        ShadowLooper.idleMainLooper();
        ListView projects = start.findViewById(R.id.listView);
        // Builds the view for row 0 and clicks its enter button. Robolectric records the started
        // intent instead of launching it.
        projects.getAdapter().getView(0, null, projects).findViewById(R.id.enterImageButton).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        assertEquals(TimesListActivity.class.getName(), intent.getComponent().getClassName());
        // The timeline activity has to be built by hand from the recorded intent.
        listController = Robolectric.buildActivity(TimesListActivity.class, intent).setup();
        settle();
        return listController.get();
    }

    private static ListView rows(Activity list) {
        return list.findViewById(R.id.listView);
    }

    /**
     * Positions count header and separator rows too, and each row's note fields are in its
     * BaseItem values.
     */
    private static String comment(ListView rows, int position) {
        return ((BaseItem) rows.getAdapter().getItem(position)).getValues().getAsString("comment");
    }

    /** The add item of the timeline's toolbar; returns the intent it starts. */
    private static Intent addIntent(Activity list) {
        Menu menu = ((android.widget.Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_add).isVisible());
        // Runs the add item as a tap would; its intent is then read back from the activity's
        // shadow.
        menu.performIdentifierAction(R.id.action_add, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(OptionsActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds whatever activity the intent names, because the multi-select edit opens a different
     * host than the add item does.
     */
    private static Activity editor(Intent intent) throws Exception {
        Activity editor = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        ShadowLooper.idleMainLooper();
        return editor;
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Idles first, so a dialog whose show was posted is already counted as the latest.
     */
    private static Dialog latestDialog() {
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the view that SettingsTest.find returns for that text anywhere in the dialog's
     * window.
     */
    private static void click(Dialog dialog, String text) {
        SettingsTest.find(dialog.getWindow().getDecorView(), text).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Checks the rows in the list's multi-choice mode and returns the action mode it starts. */
    private static ActionMode select(ListView rows, int... positions) throws Exception {
        for (int position : positions) {
            rows.setItemChecked(position, true);
        }
        // The action mode started by checking items is read from AbsListView's private field
        // through reflection. The assert below shows that checking a row started the mode.
        Field field = AbsListView.class.getDeclaredField("mChoiceActionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(rows);
        assertNotNull(mode);
        return mode;
    }

    @Test
    public void addNote() throws Exception {
        Activity list = openTimeline();
        Intent add = addIntent(list);
        // The add intent carries the timeline as project_info, with the project id under _id.
        assertEquals(projectId, (long) ((ContentValues) add.getParcelableExtra("project_info")).getAsLong("_id"));
        Activity editor = editor(add);

        // Hour field moves the hour bar; the minute bar fills the minute field and indicator.
        ((EditText) editor.findViewById(R.id.hoursIndicatorEditText)).setText("07");
        assertEquals(7, ((CircularSeekBar) editor.findViewById(R.id.hoursCircularSeekBar)).getProgress());
        ((CircularSeekBar) editor.findViewById(R.id.minsCircularSeekBar)).setProgress(45);
        // Both the editable minute field and the minute indicator follow the bar's progress.
        assertEquals("45", text(editor, R.id.minsIndicatorEditText).getText().toString());
        assertEquals("45", text(editor, R.id.minsIndicatorTextView).getText().toString());

        // The date: the 15th of last month, picked in DateDialog.
        editor.findViewById(R.id.changeDateButton).performClick();
        Dialog dateDialog = latestDialog();
        // "<" steps back one month, "15" picks the day, and "OK" applies it.
        click(dateDialog, "<");
        click(dateDialog, "15");
        click(dateDialog, "OK");
        // The month is stepped back first, and then the day, hour, minute and second are set: the
        // date from the dialog plus 07:45:00 from the bars, with milliseconds zero.
        Calendar expected = Calendar.getInstance();
        expected.add(Calendar.MONTH, -1);
        expected.set(expected.get(Calendar.YEAR), expected.get(Calendar.MONTH), 15, 7, 45, 0);
        expected.set(Calendar.MILLISECOND, 0);
        // The date button shows the chosen day in the pattern "d MMMM yyyy" in the default locale.
        assertEquals(new java.text.SimpleDateFormat("d MMMM yyyy").format(expected.getTime()),
                text(editor, R.id.changeDateButton).getText().toString());

        ((EditText) editor.findViewById(R.id.commentEditText)).setText(" Fed the cat ");
        // The comment is saved without its leading and trailing spaces, and saving finishes the
        // editor.
        shadowOf(editor).clickMenuItem(R.id.action_save);

        ArrayList<ContentValues> saved = notes(projectId);
        assertEquals(1, saved.size());
        assertEquals(expected.getTimeInMillis(), (long) saved.get(0).getAsLong("time"));
        assertEquals("Fed the cat", saved.get(0).getAsString("comment"));
        assertTrue(editor.isFinishing());

        // TimesListFragment's handling of the result: the list reloads (header, note, separator)
        // and the timelines list is asked to reload its counts.
        shadowOf(list).receiveResult(add, shadowOf(editor).getResultCode(), null);
        settle();
        // Header, the note, and the day's separator.
        assertEquals(3, rows(list).getCount());
        assertEquals("Fed the cat", comment(rows(list), 1));
        ListView projects = start.findViewById(R.id.listView);
        View row = projects.getAdapter().getView(0, null, projects);
        // The note falls last month, so the timelines row counts it as past.
        assertEquals("1", ((TextView) row.findViewById(R.id.past_text_view)).getText().toString());

        // A rotation: the retained list builds its rows with the new activity.
        list = listController.recreate().get();
        settle();
        // After recreation, the retained list builds rows with the new activity as their context,
        // not the destroyed one.
        assertSame(list, rows(list).getAdapter().getView(1, null, rows(list)).getContext());
    }

    /** Back from the note editor follows the saving mode: 0 asks (remembering the choice if ticked), 1 saves, 2 discards. */
    @Test
    public void backFromEditorFollowsSavingMode() throws Exception {
        // One add intent is reused to open a fresh editor for each back press below.
        Intent add = addIntent(openTimeline());

        Activity editor = editor(add);
        // Saving mode 0 asks first. "Save" without the tick saves the note and leaves the mode at
        // 0.
        editor.onBackPressed();
        Dialog ask = latestDialog();
        assertNotNull(SettingsTest.find(ask.getWindow().getDecorView(), "Save changes?"));
        click(ask, "Save");
        assertEquals(1, notes(projectId).size());
        assertTrue(editor.isFinishing());
        assertEquals(0, PreferencesUtils.getSavingMode(app));

        editor = editor(add);
        editor.onBackPressed();
        ask = latestDialog();
        ((CheckBox) ask.findViewById(R.id.saveMyChoiceCheckBox)).setChecked(true);
        click(ask, "Discard");
        assertEquals(1, notes(projectId).size());
        assertTrue(editor.isFinishing());
        assertEquals(2, PreferencesUtils.getSavingMode(app));

        // In mode 2, back shows no dialog, discards the note and finishes the editor.
        int shown = ShadowDialog.getShownDialogs().size();
        editor = editor(add);
        editor.onBackPressed();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(1, notes(projectId).size());
        assertTrue(editor.isFinishing());

        // Resets the mode through the same "saving_mode" key that getSavingMode reads.
        PreferencesUtils.putInt(app, "saving_mode", 0);
        editor = editor(add);
        editor.onBackPressed();
        ask = latestDialog();
        ((CheckBox) ask.findViewById(R.id.saveMyChoiceCheckBox)).setChecked(true);
        click(ask, "Save");
        assertEquals(2, notes(projectId).size());
        assertEquals(1, PreferencesUtils.getSavingMode(app));

        // In mode 1, back saves silently, giving the third note.
        shown = ShadowDialog.getShownDialogs().size();
        editor = editor(add);
        editor.onBackPressed();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals(3, notes(projectId).size());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void noteDetails() throws Exception {
        // Three hours and 30 s ahead, so the remaining time still shows as three whole hours while
        // the test runs.
        long alarm = System.currentTimeMillis() + 3 * 3600000L + 30000L;
        note(yesterday(10, 0, 0), "first", 0);
        note(yesterday(11, 30, 0), "middle", alarm);
        note(yesterday(13, 45, 0), "last", 0);
        ListView rows = rows(openTimeline());
        // Newest first: header, last, middle, first, separator.
        assertEquals(5, rows.getCount());
        // Position 2 is "middle": header 0, last 1, middle 2.
        rows.performItemClick(null, 2, 2);
        Dialog details = latestDialog();
        View view = details.getWindow().getDecorView();
        assertEquals("11:30", ((TextView) view.findViewById(R.id.mainTimeTextView)).getText().toString());
        assertTrue(((TextView) view.findViewById(R.id.mainDataTextView)).getText().toString()
                .startsWith(new java.text.SimpleDateFormat("d MMMM yyyy").format(yesterday(11, 30, 0))));
        String ago = ((TextView) view.findViewById(R.id.agoIntervalTextView)).getText().toString();
        assertTrue(ago, ago.startsWith("Created ") && ago.endsWith(" ago"));
        // 11:30 − 10:00 = 1 h 30 m back to "first", and 13:45 − 11:30 = 2 h 15 m forward to
        // "last".
        assertEquals("Previous 1h 30m", ((TextView) view.findViewById(R.id.previousIntervalTextView)).getText().toString());
        assertEquals("Next 2h 15m", ((TextView) view.findViewById(R.id.nextIntervalTextView)).getText().toString());
        assertEquals("middle", ((TextView) view.findViewById(R.id.commentTextView)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.alarmInfoLayout).getVisibility());
        assertEquals("Left 3h", ((TextView) view.findViewById(R.id.alarmLeftTimeTextView)).getText().toString());

        // The oldest note has no previous one and no alarm.
        rows.performItemClick(null, 3, 3);
        view = latestDialog().getWindow().getDecorView();
        assertEquals(View.GONE, view.findViewById(R.id.previousIntervalTextView).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.alarmInfoLayout).getVisibility());
    }

    @Test
    public void editNote() throws Exception {
        // 20 seconds, which the editor cannot show, to check that saving does not reset them.
        long id = note(yesterday(11, 30, 20), "old", 0);
        Activity list = openTimeline();
        // Position 1 is the only note; the tap opens its details dialog.
        rows(list).performItemClick(null, 1, 1);
        click(latestDialog(), "Edit");
        Intent edit = shadowOf(list).getNextStartedActivity();
        Activity editor = editor(edit);
        // The editor starts filled with the note's hour, minute and comment.
        assertEquals("11", text(editor, R.id.hoursIndicatorEditText).getText().toString());
        assertEquals("30", text(editor, R.id.minsIndicatorEditText).getText().toString());
        assertEquals("old", text(editor, R.id.commentEditText).getText().toString());
        ((CircularSeekBar) editor.findViewById(R.id.minsCircularSeekBar)).setProgress(40);
        ((EditText) editor.findViewById(R.id.commentEditText)).setText("new");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        ContentValues saved = app.getDatabaseManager().getTime(String.valueOf(id));
        // The stored seconds are kept.
        assertEquals(yesterday(11, 40, 20), (long) saved.getAsLong("time"));
        assertEquals("new", saved.getAsString("comment"));
        // Saving an opened note updates it and does not add another.
        assertEquals(1, notes(projectId).size());

        // Multi-select "edit" opens the same editor in CustomFragmentLoaderActivity.
        shadowOf(list).receiveResult(edit, shadowOf(editor).getResultCode(), null);
        settle();
        // Position 1 is checked and the mode menu's edit item is run.
        select(rows(list), 1).getMenu().performIdentifierAction(R.id.action_edit, 0);
        editor = editor(shadowOf(list).getNextStartedActivity());
        assertEquals("new", text(editor, R.id.commentEditText).getText().toString());
        ((EditText) editor.findViewById(R.id.commentEditText)).setText("newer");
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertEquals("newer", app.getDatabaseManager().getTime(String.valueOf(id)).getAsString("comment"));
    }

    @Test
    public void deleteNotes() throws Exception {
        note(yesterday(10, 0, 0), "a", 0);
        note(yesterday(13, 45, 0), "b", 0);
        Activity list = openTimeline();
        // Position 1 is "b", the newer note.
        rows(list).performItemClick(null, 1, 1);
        click(latestDialog(), "Delete");
        // The note is gone from the database at once, before any undo.
        assertEquals(1, notes(projectId).size());
        settle();
        // Header, "a", separator.
        assertEquals(3, rows(list).getCount());

        // Undo in the snackbar puts the note back.
        View bar = list.getWindow().getDecorView();
        // The snackbar is searched for in the activity's window.
        assertNotNull(SettingsTest.find(bar, "Timestamp deleted"));
        SettingsTest.find(bar, "Cancel").performClick();
        settle();
        ArrayList<ContentValues> all = notes(projectId);
        assertEquals(2, all.size());
        // "b" comes back with its time unchanged and sorts first again, as the newest.
        assertEquals("b", all.get(0).getAsString("comment"));
        assertEquals(yesterday(13, 45, 0), (long) all.get(0).getAsLong("time"));
        // Both notes fall on the same day: header, b, a, separator.
        assertEquals(4, rows(list).getCount());

        // Multi-select delete asks first.
        select(rows(list), 1, 2).getMenu().performIdentifierAction(R.id.action_delete, 0);
        Dialog confirm = latestDialog();
        // Nothing is deleted until the confirmation is accepted.
        assertEquals(2, notes(projectId).size());
        click(confirm, "OK");
        settle();
        assertEquals(0, notes(projectId).size());
        // With no notes, the list has no rows at all, not even a header, and the hint is shown.
        assertEquals(0, rows(list).getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.hintTextView).getVisibility());
    }

    @Test
    public void moveNotesBehindGate() throws Exception {
        long home = app.getDatabaseManager().insertProject("Home");
        note(yesterday(10, 0, 0), "stay", 0);
        note(yesterday(13, 45, 0), "go", 0);
        Activity list = openTimeline();
        // Position 1 selects "go", the newer note.
        Menu menu = select(rows(list), 1).getMenu();
        // The gate: the free build hides "move" even with two timelines.
        assertFalse(menu.findItem(R.id.action_move).isVisible());
        assertTrue(menu.findItem(R.id.action_edit).isVisible());

        // Behind the gate: the item's own action opens MoveToProjectDialog with the other timeline.
        menu.performIdentifierAction(R.id.action_move, 0);
        Dialog move = latestDialog();
        assertNotNull(SettingsTest.find(move.getWindow().getDecorView(), "Home"));
        // The dialog offers only the other timeline, not the one the notes are already in.
        assertNull(SettingsTest.find(move.getWindow().getDecorView(), "Work"));
        click(move, "OK");
        settle();
        assertEquals("stay", notes(projectId).get(0).getAsString("comment"));
        assertEquals(1, notes(projectId).size());
        assertEquals("go", notes(home).get(0).getAsString("comment"));
        // The moved note keeps its time.
        assertEquals(yesterday(13, 45, 0), (long) notes(home).get(0).getAsLong("time"));
        // Header, "stay", separator.
        assertEquals(3, rows(list).getCount());
    }

    @Test
    public void searchNotesBehindGate() throws Exception {
        note(yesterday(10, 0, 0), "buy milk", 0);
        // "sell milk" falls a day earlier, so it forms its own day group.
        note(yesterday(10, 0, 0) - 24 * 3600000L, "sell milk", 0);
        note(yesterday(13, 45, 0), "walk the dog", 0);
        note(yesterday(12, 0, 0), "milk tea", 0);
        Activity list = openTimeline();
        Menu menu = ((android.widget.Toolbar) list.findViewById(R.id.toolbar)).getMenu();
        // The gate hides the search item.
        assertFalse(menu.findItem(R.id.action_search).isVisible());

        // Behind the gate: typing into the item's search field filters through the database.
        EditText search = menu.findItem(R.id.action_search).getActionView().findViewById(R.id.searchEditText);
        ListView rows = rows(list);
        // "MILK" matches the three milk notes regardless of case.
        search.setText("MILK");
        // Newest first, grouped by day as the list is: header, milk tea, buy milk, separator,
        // header, sell milk, separator.
        waitForCount(rows, 7);
        assertEquals("milk tea", comment(rows, 1));
        assertEquals("sell milk", comment(rows, 5));
        // Under two characters the whole list is shown.
        search.setText("m");
        // All four notes show: header, walk the dog, milk tea, buy milk, separator, then header,
        // sell milk, separator, which is 8 rows.
        waitForCount(rows, 8);
    }

    /**
     * Polls up to 250 times at 20 ms each, about 5 s, idling the main looper on each pass so rows
     * delivered from other threads reach the adapter. If the count never arrives, the final assert
     * reports the last one seen.
     */
    private static void waitForCount(ListView rows, int count) throws InterruptedException {
        for (int i = 0; i < 250 && rows.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(count, rows.getAdapter().getCount());
    }

    @Test
    public void colourNoteBehindGate() throws Exception {
        Activity editor = editor(addIntent(openTimeline()));
        // The gate: the colour button does nothing in the free build.
        editor.findViewById(R.id.chooseColorButton).performClick();
        ShadowLooper.idleMainLooper();
        // No colour dialog fragment was added.
        assertNull(editor.getFragmentManager().findFragmentByTag("ColorChooserDialog"));

        // Behind the gate: the dialog the button would show, aimed at the editor.
        Fragment fragment = editor.getFragmentManager().findFragmentByTag("OptionsFragment");
        ColorChooserDialog dialog = ColorChooserDialog.newInstance(-1);
        // The target fragment is where the dialog sends the picked colour.
        dialog.setTargetFragment(fragment, 0);
        dialog.show(editor.getFragmentManager(), "ColorChooserDialog");
        ViewGroup grid = latestDialog().findViewById(R.id.grid);
        // Picks the fourth swatch in the grid.
        grid.getChildAt(3).performClick();
        ShadowLooper.idleMainLooper();
        shadowOf(editor).clickMenuItem(R.id.action_save);
        // The saved note carries that swatch's colour value.
        assertEquals(0xFF3F51B5, (int) notes(projectId).get(0).getAsInteger("color"));
    }
}
