/*
 * Shows a reminder's scheduled time and how long is left until it, with OK, delete and reset
 * buttons. newInstance stores the alarm time in the arguments. onCreateDialog fills both text
 * views from it once, when the dialog is built, so the remaining time is not refreshed while the
 * dialog stays open. Reset reports result code 0 and delete reports result code 1 to the target
 * fragment's onActivityResult, both with no data. OK sends nothing.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.Utils;
import ru.zalleno.fixtime.util.DateUtils;

public class AlarmInfoDialog extends BaseDialog {

	public static AlarmInfoDialog newInstance(long alarmTime) {
		AlarmInfoDialog inst = new AlarmInfoDialog();
		Bundle b = new Bundle();
		b.putLong("current_alarm_time", alarmTime);
		inst.setArguments(b);

		return inst;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	/**
	 * Only reset and delete are handled here, so pressing OK just closes the dialog through the
	 * builder's default auto-dismiss.
	 */
	private MaterialDialog.ButtonCallback buttonListener = new MaterialDialog.ButtonCallback() {
		@Override
		public void onNegative(MaterialDialog dialog) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), 0, null);
		}

		@Override
		public void onNeutral(MaterialDialog dialog) {
			getTargetFragment().onActivityResult(getTargetRequestCode(), 1, null);
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
				.customView(R.layout.alarm_info_dialog, true)
				.cancelable(true)
				.positiveText(android.R.string.ok)
				.neutralText(R.string.delete)
				.negativeText(R.string.reset)
				.title(R.string.reminder)
				.callback(buttonListener);
		long currentAlarmTime = getArguments().getLong("current_alarm_time");
		MaterialDialog dialog = builder.build();

		View customView = dialog.getCustomView();
		TextView alarmTimeTextView = (TextView) customView.findViewById(R.id.alarmTimeTextView);
		TextView alarmLeftTimeTextView =
				(TextView) customView.findViewById(R.id.alarmLeftTimeTextView);

		String alarmTime = DateUtils.formatDate(currentAlarmTime, "d MMM yyyy, (c) - HH:mm");
		String alarmLeftTime = DateUtils.formatDuration(getActivity(), DateUtils.currentTimeMillis(), currentAlarmTime);

		// formatDuration is given now and then the alarm time. Once the alarm time has passed, a
		// minus sign is put in front, so an alarm ten minutes ago shows as "-" followed by its
		// formatted duration.
		if (DateUtils.currentTimeMillis() > currentAlarmTime) {
			alarmLeftTime = "-" + alarmLeftTime;
		}
		alarmTimeTextView.setText(alarmTime);
		alarmLeftTimeTextView.setText(Utils.makeBold(getString(R.string.left) + " "
				+ alarmLeftTime, alarmLeftTime));

		return dialog;
	}

	@Override
	public void onDestroyView() {
		// Stops the retained dialog's teardown on rotation from being delivered as a dismissal.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

}
