/*
 * Asks for an hour and a minute and reports, as two signed numbers, how far each one is from the
 * hour and minute of the given time. newInstance stores the time and onCreateDialog wires up the
 * two fields. OK sends the differences as "hours_key" and "mins_key" with result code 0 to the
 * target fragment. The two differences are reported separately, so the caller applies each one to
 * the base time itself.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Calendar;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.util.DateUtils;

public class TimeDialog extends BaseDialog {

	public static TimeDialog newInstance(long dateInMillis) {
		TimeDialog inst = new TimeDialog();
		Bundle b = new Bundle();
		b.putLong("current_alarm_date", dateInMillis);
		inst.setArguments(b);

		return inst;
	}

	private EditText hoursEditText;
	private EditText minutesEditText;
	private long selectedTime;

	/**
	 * Moves focus to the minutes field as soon as the hours text reaches two characters.
	 */
	private TextWatcher autoAdvanceWatcher = new TextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length() == 2) {
				minutesEditText.requestFocus();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Shows the soft keyboard with the dialog so the numbers can be typed right away.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	private MaterialDialog.ButtonCallback buttonListener = new MaterialDialog.ButtonCallback() {
        @Override
        public void onPositive(MaterialDialog dialog) {
            Calendar currentDate = Calendar
                    .getInstance();
            currentDate.setTimeInMillis(selectedTime);
            int hours = Utils.parseIntSafe(hoursEditText.getText().toString());
            int minutes = Utils.parseIntSafe(minutesEditText.getText().toString());
            int currentHours = currentDate.get(Calendar.HOUR_OF_DAY);
            int currentMins = currentDate.get(Calendar.MINUTE);
            // Taking the absolute value and negating it when the entry is smaller gives the same
            // result as plain subtraction. Example: base 14:30 and entry 09:45 give hours -5 and
            // minutes 15, that is, 5 hours earlier and 15 minutes later.
            int diffHours = Math.abs(hours - currentHours);
            if (hours < currentHours) {
                diffHours = diffHours * -1;
            }
            int diffMins = Math.abs(minutes - currentMins);
            if (minutes < currentMins) {
                diffMins = diffMins * -1;
            }

            Intent intent = new Intent();
            intent.putExtra("hours_key", diffHours);
            intent.putExtra("mins_key", diffMins);
            // AlarmTimeDialog reads these under request code 1 and writes them into its hours and
            // minutes fields.
            getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
        }
    };

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
				.customView(R.layout.choose_time_dialog, true)
				.cancelable(true)
				.title(R.string.enter_time)
				.positiveText(android.R.string.ok)
				.callback(buttonListener);

		// Read while the dialog is built, so it is already set when OK compares the entry against
		// it.
		selectedTime = getArguments().getLong("current_alarm_date");
		MaterialDialog dialog = builder.build();

		View customView = dialog.getCustomView();
		hoursEditText = (EditText) customView.findViewById(R.id.hoursEditText);
		minutesEditText = (EditText) customView.findViewById(R.id.minutesEditText);
		hoursEditText.addTextChangedListener(autoAdvanceWatcher);
		// Each field gets a filter from DateUtils, and only the hours field gets the
		// focus-advancing watcher.
		hoursEditText.setFilters(new InputFilter[]{new DateUtils.HourInputFilter()});
		minutesEditText.setFilters(new InputFilter[]{new DateUtils.MinuteInputFilter()});

		return dialog;
	}

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

}
