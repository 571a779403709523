/*
 * Lets the user set an alarm as a base time plus day, hour and minute offsets typed into three
 * fields, and returns the resulting absolute time to the target fragment. Any edit in any field
 * recomputes the moment through getTotalMillis and shows it in the label. Two icons open
 * DateDialog and TimeDialog with this dialog as their target, and onActivityResult writes their
 * replies into the offset fields, which updates the label again. OK sends the total as
 * "alarm_time" with result code 0, but only when it is not in the past.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.util.DateUtils;

public class AlarmTimeDialog extends BaseDialog {

	/**
	 * The base time from the arguments. Every offset is added to it, and both pickers start from
	 * it, so their replies are offsets relative to it.
	 */
	private long selectedTime;
	private TextView alarmTimeView;
	private View chooseDateView;
	private View chooseTimeView;
	private EditText minutesEdit;
	private EditText hoursEdit;
	private EditText daysEdit;

	public static AlarmTimeDialog newInstance(long dateInMillis) {
		AlarmTimeDialog inst = new AlarmTimeDialog();
		Bundle b = new Bundle();
		b.putLong("selected_time", dateInMillis);
		inst.setArguments(b);
		return inst;
	}

	/**
	 * Request code 0 marks the date picker and 1 marks the time picker; onActivityResult tells the
	 * replies apart by these values.
	 */
	private View.OnClickListener pickerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.chooseDateImageView: {
					DateDialog dialog = DateDialog.newInstance(selectedTime);
					dialog.setTargetFragment(AlarmTimeDialog.this, 0);
					dialog.show(getFragmentManager(), dialog.getTagName());
				}
				break;
				case R.id.chooseTimeImageView: {
					TimeDialog dialog = TimeDialog.newInstance(selectedTime);
					dialog.setTargetFragment(AlarmTimeDialog.this, 1);
					dialog.show(getFragmentManager(), dialog.getTagName());
				}
				break;
			}
		}
	};
	private TextWatcher timeTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			updateAlarmTimeText();
		}
	};

	public void updateAlarmTimeText() {
		String timeText = DateUtils.formatDate(getTotalMillis(), "d MMM yyyy, (c) - HH:mm");
		alarmTimeView.setText(timeText);
	}

	/**
	 * Converts the minutes, hours and days fields to milliseconds, sums them and adds the base
	 * time. The fields may hold negative numbers from the time picker. Example: base 14:30 with
	 * days 1, hours -5 and minutes 15 gives 09:45 on the next day.
	 */
	public long getTotalMillis() {
		long millis = Utils.parseLongSafe(minutesEdit
				.getText().toString().trim()) * android.text.format.DateUtils.MINUTE_IN_MILLIS;
		millis += Utils.parseLongSafe(hoursEdit.getText()
				.toString().trim()) * android.text.format.DateUtils.HOUR_IN_MILLIS;
		millis += Utils.parseLongSafe(daysEdit.getText()
				.toString().trim()) * android.text.format.DateUtils.DAY_IN_MILLIS;
		return millis + selectedTime;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Asks for the soft keyboard to appear with the dialog, since its input is typed.
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
								 final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 0: { // date picker
				if (resultCode == 0) {
					// The date picker's reply is a whole day count. It goes into the days field
					// with the cursor at its end, and setText fires the watcher, so the label
					// follows.
					String value = String.valueOf(data.getIntExtra("time_key", 0));
					daysEdit.setText(value);
					daysEdit.setSelection(value.length());
				}
			}
			break;
			case 1: { // time picker
				if (resultCode == 0) {
					String hours = String.valueOf(data.getIntExtra("hours_key", 0));
					String mins = String.valueOf(data.getIntExtra("mins_key", 0));
					// Hours are set before minutes, so the label is briefly computed with the new
					// hours and the old minutes before the minutes update corrects it. Focus ends
					// in the minutes field.
					hoursEdit.setText(hours);
					minutesEdit.setText(mins);
					minutesEdit.requestFocus();
					minutesEdit.setSelection(mins.length());
				}
			}
			break;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	private MaterialDialog.ButtonCallback buttonListener = new MaterialDialog.ButtonCallback() {
		@Override
		public void onPositive(MaterialDialog dialog) {
			long totalMillis = getTotalMillis();
			// Past times get a toast instead of a result, and the dialog stays open with the values.
			if (totalMillis < DateUtils.currentTimeMillis()) {
				Toast toast = Toast.makeText(getActivity(),
						getString(R.string.error_time), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();

			} else {
				dialog.dismiss();
				Intent intent = new Intent().putExtra(
						"alarm_time", totalMillis);
				getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
			}
		}

		@Override
		public void onNegative(MaterialDialog dialog) {
			// The dialog is dismissed by hand here because autoDismiss is off.
			dialog.dismiss();
		}
	};

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// autoDismiss(false) keeps the dialog open after OK so that a rejected past time can be
		// corrected. cancelable(false) blocks back presses and outside taps, which leaves Cancel
		// as the only way out without a result.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
				.customView(R.layout.alarm_dialog, true)
				.cancelable(false)
				.autoDismiss(false)
				.negativeText(android.R.string.cancel)
				.positiveText(android.R.string.ok)
				.callback(buttonListener);
		// This must be set before updateAlarmTimeText below, which adds the offsets to it.
		selectedTime = getArguments().getLong("selected_time");
		MaterialDialog dialog = builder.build();
		View customView = dialog.getCustomView();

		chooseDateView = customView.findViewById(R.id.chooseDateImageView);
		chooseDateView.setOnClickListener(pickerClickListener);
		chooseTimeView = customView.findViewById(R.id.chooseTimeImageView);
		chooseTimeView.setOnClickListener(pickerClickListener);

		alarmTimeView = (TextView) customView.findViewById(R.id.alarmTimeTextView);

		minutesEdit = (EditText) customView.findViewById(R.id.minutesEditText);
		minutesEdit.addTextChangedListener(timeTextWatcher);
		hoursEdit = (EditText) customView.findViewById(R.id.hoursEditText);
		hoursEdit.addTextChangedListener(timeTextWatcher);
		daysEdit = (EditText) customView.findViewById(R.id.daysEditText);
		daysEdit.addTextChangedListener(timeTextWatcher);

		// All three fields and the label are assigned by this point; the computation reads every
		// one of them.
		updateAlarmTimeText();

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
