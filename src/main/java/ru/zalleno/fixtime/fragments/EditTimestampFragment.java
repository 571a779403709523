/*
 * Edits or creates one timestamp of a project: two circular seek bars and two text fields set the
 * hour and minute, and dialogs pick the date, colour and alarm. The seek bars and text fields
 * mirror each other through seekBarListener and textWatcher, and each change writes the hour and
 * minute into the shared calendar and shows it as the title. Dialogs report back through
 * onActivityResult by request code: 0 is colour, 1 is set alarm, 2 is alarm info, 3 is save
 * changes and 4 is date. saveTimestamp inserts or updates the row through calendar sync and
 * finishes the activity. The instance is retained, so calendar, color and alarmTime survive when
 * the view is recreated.
 */
package ru.zalleno.fixtime.fragments;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.devadvance.circularseekbar.CircularSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.alarm.AlarmScheduler;
import ru.zalleno.fixtime.dialogs.AlarmInfoDialog;
import ru.zalleno.fixtime.dialogs.AlarmTimeDialog;
import ru.zalleno.fixtime.dialogs.ColorChooserDialog;
import ru.zalleno.fixtime.dialogs.DateDialog;
import ru.zalleno.fixtime.dialogs.SaveChangesDialog;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.PreferencesUtils;
import ru.zalleno.fixtime.helper.TaskQueue;
import ru.zalleno.fixtime.helper.ThemeUtils;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.ui.ResultCallback;
import ru.zalleno.fixtime.util.DateUtils;

public class EditTimestampFragment extends BaseFragment {

    /**
     * Taken from "_id" when editing; used to update the row and to cancel its scheduled alarm.
     */
    private Integer timestampId = -1;

    private EditText hoursEditText;
    private EditText minsEditText;
    private EditText commentEditText;
    private ImageView chooseColorButton;
    private ImageView setAlarmButton;
    private ImageView alarmColorIndicator;
    private ImageView colorIndicator;
    private Button changeDateButton;

    private CircularSeekBar hoursSeekBar;
    private CircularSeekBar minsSeekBar;
    private TextView hoursIndicator;
    private TextView minsIndicator;

    /**
     * Read from the arguments; a null timestampInfo means a new timestamp is being created, and
     * this selects the insert path in saveTimestamp.
     */
    private ContentValues projectInfo;
    private ContentValues timestampInfo;

    private String projectId;
    private String projectName;

    /**
     * 0 means no alarm; set by applyAlarmTime and cleared by removeAlarm.
     */
    private long alarmTime = 0;
    /**
     * 0 means no colour is chosen.
     */
    private int color = 0;

    /**
     * Holds the selected date and time; onCreateView creates it only when it is null, so a
     * retained instance keeps the user's date after the view is rebuilt.
     */
    private Calendar calendar;

    /**
     * The alarm and colour buttons do nothing in the free build. With no alarm set, the alarm
     * button opens the time dialog seeded with the picker time; otherwise it opens the info dialog
     * for the existing alarm.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.setAlarmButton:
                    if (!Utils.isFreeBuild()) {
                        if (alarmTime == 0) {
                            showAlarmSetDialog(getTimeFromPickers());
                        } else {
                            showAlarmEditDialog(alarmTime);
                        }
                    }
                    break;
                case R.id.chooseColorButton:
                    if (!Utils.isFreeBuild()) {
                        ColorChooserDialog dialog = ColorChooserDialog.newInstance(-1);
                        dialog.setTargetFragment(EditTimestampFragment.this, 0);
                        dialog.show(getFragmentManager(), ColorChooserDialog.class.getSimpleName());
                    }
                    break;
                case R.id.changeDateButton:
                    DateDialog dialog = DateDialog.newInstance(calendar.getTimeInMillis());
                    dialog.setTargetFragment(EditTimestampFragment.this, 4);
                    dialog.show(getFragmentManager(), "ChooseDateDialog");
                    break;
            }
        }
    };

    /**
     * The colour is passed as the indicator's value. So 0 paints the dot in the window
     * background, and any other value fills it with that colour.
     */
    private void updateColorIndicator(int color, ImageView indicator, ImageView imageView) {
        // Besides the dot, the icon is tinted with the theme's icon colour when no colour is set
        // and white otherwise.
        Utils.tintImage(color == 0 ?
                ThemeUtils.getThemeColor(getActivity(), R.attr.iconsTintColor)
                : ContextCompat.getColor(getActivity(), R.color.white), imageView);
        setIndicatorColor(color, indicator, color);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Empty text counts as 0, so clearing a field moves its seek bar to 0.
            int newValue = s.toString().length() == 0 ? 0 : Integer.parseInt(s.toString());

            // Which field changed is found by comparing Editable identity with each field's text.
            if (hoursEditText.getText() == s) {
                // The listener is detached around setProgress so that no progress callback reaches
                // seekBarListener, which would call setText on the very field being typed in and
                // re-enter this watcher.
                hoursSeekBar.setOnSeekBarChangeListener(null);
                hoursSeekBar.setProgress(newValue);
                hoursSeekBar.setOnSeekBarChangeListener(seekBarListener);
            } else if (minsEditText.getText() == s) {
                minsSeekBar.setOnSeekBarChangeListener(null);
                minsSeekBar.setProgress(newValue);
                minsSeekBar.setOnSeekBarChangeListener(seekBarListener);
            }
            updateTimeText();
        }
    };

    private void showAlarmSetDialog(long time) {
        // Request code 1; a result code of 0 carries the chosen "alarm_time" back into
        // applyAlarmTime.
        final DialogFragment dialog = AlarmTimeDialog.newInstance(time);
        dialog.setTargetFragment(this, 1);
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    }

    /**
     * With a value of 0 (no alarm, no colour) the dot takes the window background and blends in;
     * otherwise it uses accentColor.
     */
    private void setIndicatorColor(long value, ImageView indicator, int accentColor) {
        ShapeDrawable backgroundDrawable = new ShapeDrawable(new OvalShape());
        int color = value == 0 ? ThemeUtils.getThemeColor(getActivity(), android.R.attr.windowBackground) : accentColor;
        backgroundDrawable.getPaint().setColor(color);
        Utils.setBackgroundCompat(indicator, backgroundDrawable);
    }

    private void updateAlarmIndicator(long alarmTime, ImageView indicator, ImageView imageView) {
        // Same scheme as the colour indicator, except that a set alarm fills the dot with the
        // theme's colorAccent.
        Utils.tintImage(alarmTime == 0 ?
                ThemeUtils.getThemeColor(getActivity(), R.attr.iconsTintColor)
                : ContextCompat.getColor(getActivity(), R.color.white), imageView);
        setIndicatorColor(alarmTime, indicator, ThemeUtils.getThemeColor(getActivity(), R.attr.colorAccent));
    }

    private void setTitle(String title) {
        // The title reaches the host only when it implements ResultCallback.
        if (getActivity() instanceof ResultCallback) {
            ((ResultCallback)getActivity()).onResult(title);
        }
    }

    private void showAlarmEditDialog(long alarmTime) {
        // Request code 2; a result code of 0 reopens the set dialog to change the alarm, and 1
        // removes it.
        final DialogFragment dialog = AlarmInfoDialog.newInstance(alarmTime);
        dialog.setTargetFragment(this, 2);
        dialog.show(getFragmentManager(), dialog.getClass().getSimpleName());
    }

    private void updateDateText() {
        changeDateButton.setText(DateUtils.formatDate(calendar.getTimeInMillis(), "d MMMM yyyy"));
    }

    private void updateTimeText() {
        // Only the hour and minute are written into the calendar; its date and seconds stay as
        // they are. With hours 9 and minutes 5 the title ends in "09:05".
        int hour = hoursSeekBar.getProgress();
        int min = minsSeekBar.getProgress();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        setTitle(DateUtils.formatDate(calendar.getTimeInMillis(), "d MMMM yyyy - HH:mm"));
    }

    private CircularSeekBar.OnCircularSeekBarChangeListener seekBarListener = new CircularSeekBar.OnCircularSeekBarChangeListener() {
        @Override
        public void onProgressChanged(CircularSeekBar circularSeekBar, int progress, boolean fromUser) {
            if (circularSeekBar.getId() == R.id.hoursCircularSeekBar) {
                // Day consists of 24 hours that ranges from 0 to 23
                if (progress == 24) {
                    progress = 0;
                }
                // Pads to two digits: 7 becomes "07", while 12 stays "12".
                String text = progress < 10 ? "0" + String.valueOf(progress) : String.valueOf(progress);
                hoursIndicator.setText(text);
                // setText fires textWatcher, which pushes the shown value back into the seek bar
                // with this listener detached; a full turn of 24 is therefore shown as "00" and
                // the bar is set to 0.
                hoursEditText.setText(text);
                // The cursor goes to the start and is hidden while dragging; touchListener shows
                // it again when the field is touched.
                hoursEditText.setSelection(0);
                hoursEditText.setCursorVisible(false);
            } else if (circularSeekBar.getId() == R.id.minsCircularSeekBar) {
                // One hour consists of 60 minutes that ranges from 0 to 59
                if (progress == 60) {
                    progress = 0;
                }
                String text = progress < 10 ? "0" + String.valueOf(progress) : String.valueOf(progress);
                minsIndicator.setText(text);
                minsEditText.setText(text);
                minsEditText.setSelection(0);
                minsEditText.setCursorVisible(false);
            }
            updateTimeText();
        }

        @Override
        public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
            // The large indicator fades out while a bar is dragged and fades back in on release.
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
            if (circularSeekBar.getId() == R.id.hoursCircularSeekBar) {
                hoursIndicator.startAnimation(animation);
            } else if (circularSeekBar.getId() == R.id.minsCircularSeekBar) {
                minsIndicator.startAnimation(animation);
            }
        }

        @Override
        public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            if (circularSeekBar.getId() == R.id.hoursCircularSeekBar) {
                hoursIndicator.startAnimation(animation);
            } else if (circularSeekBar.getId() == R.id.minsCircularSeekBar) {
                minsIndicator.startAnimation(animation);
            }
        }
    };

    public void applyAlarmTime(Intent intent) {
        // The extra defaults to 0, which means no alarm; the value is only kept in memory until
        // saveTimestamp writes it.
        alarmTime = intent.getLongExtra("alarm_time", 0);
        updateAlarmIndicator(alarmTime, alarmColorIndicator, setAlarmButton);
    }

    @Override
    public boolean handleBackPressed() {
        // Saving mode 0 asks through SaveChangesDialog (request code 3), and mode 1 saves at once.
        // Any other mode returns false, so back is not handled here.
        boolean result = true;
        int mode = PreferencesUtils.getSavingMode(getApp());
        if (mode == 0) {
            SaveChangesDialog dialog = SaveChangesDialog.newInstance();
            dialog.setTargetFragment(this, 3);
            dialog.show(getFragmentManager(), dialog.getTagName());
        } else if (mode == 1) {
            saveTimestamp();
        } else {
            result = false;
        }
        return result;
    }

    public void saveTimestamp() {
        // The row is built from the trimmed comment, the picker time, the colour, the alarm and
        // the project foreign key.
        ContentValues values = new ContentValues();
        String comment = commentEditText.getText().toString().trim();
        values.put("comment", comment);
        values.put("time", getTimeFromPickers());
        values.put("color", color);
        values.put("alarm", alarmTime);
        values.put("project_id_fk", projectId);
        if (timestampInfo != null) {
            // When editing, the new values are merged into the loaded row so that its other keys,
            // such as _id, are kept for the update.
            timestampInfo.putAll(values);
            getApp().getCalendarSync().updateWithCalendar(timestampId, projectName, timestampInfo);
        } else {
            getApp().getCalendarSync().insertWithCalendar(values, projectName);
        }
        // Both paths finish the activity right after the write.
        finishWithResult();
    }

    public void finishWithResult() {
        // The fragment's target request code is used as the activity result code.
        getActivity().setResult(getTargetRequestCode());
        getActivity().finish();
    }

    public long getTimeFromPickers() {
        int hour = hoursSeekBar.getProgress();
        int min = minsSeekBar.getProgress();

        // Seconds are kept from the original time when editing and are 0 for a new timestamp. For
        // example, an original time of 10:15:42 with the pickers at 11:30 gives 11:30:42 on the
        // calendar's date.
        int sec = 0;
        if (timestampInfo != null) {
            String normalStringTime =
                    DateUtils.formatDate(timestampInfo.getAsLong("time"), "s");
            sec = Utils.parseIntSafe(normalStringTime);
        }
        // This also writes into the shared calendar, so the calendar matches the value returned.
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, sec);
        return calendar.getTimeInMillis();
    }

    public void removeAlarm() {
        alarmTime = 0;
        // Only an existing timestamp can have a scheduled alarm to cancel. Storing 0 in
        // timestampInfo stops onCreateView from reloading the old alarm from the database.
        if (timestampInfo != null) {
            AlarmScheduler.cancelAlarm(getActivity(), timestampId);
            timestampInfo.put("alarm", 0);
        }
        updateAlarmIndicator(alarmTime, alarmColorIndicator, setAlarmButton);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request codes match those given in setTargetFragment; result codes are specific to
        // each dialog.
        switch (requestCode) {
            case 1:
                switch (resultCode) {
                    case 0:
                        applyAlarmTime(data);
                        break;
                }
                break;
            case 2:
                switch (resultCode) {
                    case 0:
                        showAlarmSetDialog(getTimeFromPickers());
                        break;
                    case 1:
                        removeAlarm();
                        break;
                }
                break;
            case 3:
                switch (resultCode) {
                    case 0:
                        saveTimestamp();
                        break;
                    case 1:
                        finishWithResult();
                        break;
                }
                break;
            case 0:
                // The colour dialog returns the chosen colour as the result code; RESULT_OK is
                // mapped to 0 (no colour), and a result code of 0 also yields 0.
                color = resultCode == Activity.RESULT_OK ? 0 : resultCode;
                if (timestampInfo != null) {
                    // Kept in timestampInfo because onCreateView reloads color from it; without
                    // this, a rebuilt view would go back to the old colour.
                    timestampInfo.put("color", color);
                }
                Log.e("FixTime", "color: " + color);
                updateColorIndicator(color, colorIndicator, chooseColorButton);
                break;
            case 4:
                switch (resultCode) {
                    case 0:
                        // The dialog's Calendar replaces the one held, and updateTimeText then
                        // applies the picker hour and minute to the new date.
                        calendar = (Calendar)data.getSerializableExtra("date_key");
                        updateDateText();
                        updateTimeText();
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the removal in BaseFragment.onDestroy.
        TaskQueue.getInstance().push(this);
        // Retained so that alarmTime, color and calendar survive a configuration change.
        setRetainInstance(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // menu_save provides the action_save item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_save, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This title is replaced by the formatted date and time once updateTimeText runs at the
        // end of this method.
        setTitle(getString(R.string.edit_timestamp));
        View view = inflater.inflate(R.layout.options_fragment, container, false);
        hoursSeekBar = (CircularSeekBar)view.findViewById(R.id.hoursCircularSeekBar);
        minsSeekBar = (CircularSeekBar)view.findViewById(R.id.minsCircularSeekBar);
        hoursSeekBar.setOnSeekBarChangeListener(seekBarListener);
        minsSeekBar.setOnSeekBarChangeListener(seekBarListener);
        hoursIndicator = (TextView)view.findViewById(R.id.hoursIndicatorTextView);
        minsIndicator = (TextView)view.findViewById(R.id.minsIndicatorTextView);
        hoursEditText = (EditText)view.findViewById(R.id.hoursIndicatorEditText);
        minsEditText = (EditText)view.findViewById(R.id.minsIndicatorEditText);
        commentEditText = (EditText)view.findViewById(R.id.commentEditText);
        chooseColorButton = (ImageView)view.findViewById(R.id.chooseColorButton);
        chooseColorButton.setOnClickListener(buttonClickListener);
        setAlarmButton = (ImageView)view.findViewById(R.id.setAlarmButton);
        setAlarmButton.setOnClickListener(buttonClickListener);
        changeDateButton = (Button)view.findViewById(R.id.changeDateButton);
        changeDateButton.setOnClickListener(buttonClickListener);
        alarmColorIndicator = (ImageView)view.findViewById(R.id.alarmColorIndicator);
        colorIndicator = (ImageView)view.findViewById(R.id.colorColorIndicator);

        String hourTime = "";
        String minTime = "";
        timestampInfo = (ContentValues)getArguments().getParcelable("timestamp_info");
        if (timestampInfo != null) {
            timestampId = timestampInfo.getAsInteger("_id");
            long time = timestampInfo.getAsLong("time");
            // A retained calendar is not overwritten, so a date the user has picked survives view
            // recreation.
            if (calendar == null) {
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(time);
            }
            hourTime = DateUtils.formatDate(time, "HH");
            minTime = DateUtils.formatDate(time, "mm");
            commentEditText.setText(timestampInfo.getAsString("comment"));
            // Puts the cursor at the end of the loaded comment.
            commentEditText.setSelection(timestampInfo.getAsString("comment").length());
            color = timestampInfo.getAsInteger("color");
            // Read from the database only while no alarm is held and timestamp_info still has one,
            // so an alarm chosen or removed (removeAlarm puts 0 there) before rotation is kept.
            if (alarmTime == 0 && timestampInfo.getAsLong("alarm") != 0) {
                alarmTime = getApp().getDatabaseManager().getAlarmValue(String.valueOf(timestampId));
            }
        } else {
            // A new timestamp starts at the current hour and minute.
            hourTime = DateUtils.formatDate(DateUtils.currentTimeMillis(), "HH");
            minTime = DateUtils.formatDate(DateUtils.currentTimeMillis(), "mm");
            if (calendar == null) {
                calendar = Calendar.getInstance();
            }
        }
        updateDateText();
        updateColorIndicator(color, colorIndicator, chooseColorButton);
        updateAlarmIndicator(alarmTime, alarmColorIndicator, setAlarmButton);
        // seekBarListener is already attached and may write the fields, but textWatcher is added
        // only below, so these initial values do not bounce back into the bars.
        hoursSeekBar.setProgress(Integer.parseInt(hourTime));
        minsSeekBar.setProgress(Integer.parseInt(minTime));
        hoursEditText.getText().setSpan(new ForegroundColorSpan(Color.GREEN), 1, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        minsEditText.setText(minTime);
        hoursEditText.setText(hourTime);
        hoursIndicator.setText(hourTime);
        minsIndicator.setText(minTime);
        hoursEditText.setOnTouchListener(touchListener);
        minsEditText.setOnTouchListener(touchListener);
        // The existing filters are copied into two lists, and each field gains its hour or minute
        // filter. Each list is one longer than the original array, so toArray allocates a new
        // array rather than filling the shared one.
        InputFilter[] editTextFilters = hoursEditText.getFilters();
        List<InputFilter> filterList = Arrays.asList(editTextFilters);
        List<InputFilter> hourFilters = new ArrayList<InputFilter>(filterList);
        List<InputFilter> minuteFilters = new ArrayList<InputFilter>(filterList);
        hourFilters.add(new DateUtils.HourInputFilter());
        minuteFilters.add(new DateUtils.MinuteInputFilter());
        hoursEditText.setFilters(hourFilters.toArray(editTextFilters));
        minsEditText.setFilters(minuteFilters.toArray(editTextFilters));
        hoursEditText.addTextChangedListener(textWatcher);
        minsEditText.addTextChangedListener(textWatcher);
        // projectInfo supplies the foreign key and the project name that saveTimestamp passes to
        // calendar sync.
        projectInfo = (ContentValues)getArguments().getParcelable("project_info");
        projectId = projectInfo.getAsString("_id");

        projectName = projectInfo.getAsString("project_name");
        AppLog.error("Project id: " + projectId + ", Project name: " + projectName);
        // Sets the title from the calendar, replacing the title set at the start of this method.
        updateTimeText();

        setHasOptionsMenu(true);
        return view;
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditText editText = (EditText)v;
            editText.setCursorVisible(true);
            // Returning false lets the EditText go on handling the touch as usual.
            return false;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home goes through the activity's back handling, and Save writes the timestamp at
                // once.
                getActivity().onBackPressed();
                break;
            case R.id.action_save:
                saveTimestamp();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
