/*
 * Shows the details of one timestamp: its date and time, how long ago or until it is, the gaps to
 * the neighbouring timestamps, its comment and, if one is pending, its alarm. newInstance packs
 * the three times and the project and timestamp ContentValues into the arguments, and
 * onCreateDialog fills the custom view from them. The negative button returns both ContentValues
 * with result code 0. The neutral button returns the timestamp values with RESULT_FIRST_USER. The
 * positive button only closes the dialog.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.fixtime.alarm.AlarmScheduler;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.util.DateUtils;
import ru.zalleno.fixtime.helper.Utils;

public class FullInfoDialog extends BaseDialog {
    /**
     * Both handlers forward the stored argument values unchanged. autoDismiss(true) closes the
     * dialog after either one.
     */
    private MaterialDialog.ButtonCallback callback = new MaterialDialog.ButtonCallback() {
        @Override
        public void onNegative(MaterialDialog dialog) {
            Bundle data = new Bundle();
            // The values are stored under the new keys "project_info" and "timestamp_info", so the
            // receiver must read them by those names, not by the argument keys.
            data.putParcelable("project_info", getArguments().getParcelable("project_values"));
            data.putParcelable("timestamp_info", getArguments().getParcelable("timestamp_values"));
            getTargetFragment().onActivityResult(getTargetRequestCode(), 0, new Intent().putExtras(data));
        }

        @Override
        public void onNeutral(MaterialDialog dialog) {
            // The cast makes the call resolve to the putExtra(String, Parcelable) overload for the
            // generic getParcelable result.
            Intent data = new Intent().putExtra(
                    "timestamp_values",
                    (android.os.Parcelable) getArguments().getParcelable("timestamp_values"));
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_FIRST_USER, data);
        }
    };

    /**
     * The boxed Long times are unboxed into the Bundle. A value of 0 for prevts or nextts later
     * hides that interval line.
     */
    public static FullInfoDialog newInstance(Long prevts, Long ts, Long nextts,
                                             ContentValues projectValues,
                                             ContentValues timestampValues) {
        FullInfoDialog instance = new FullInfoDialog();
        Bundle args = new Bundle();
        args.putLong("prev_time", prevts);
        args.putLong("time", ts);
        args.putLong("next_time", nextts);
        args.putParcelable("project_values", projectValues);
        args.putParcelable("timestamp_values", timestampValues);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the arguments and callbacks alive across configuration
        // changes. onDestroyView relies on this flag.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.full_info_dialog_custom_view, true)
                .autoDismiss(true)
                .positiveText(android.R.string.ok)
                .negativeText(R.string.edit_short)
                .neutralText(R.string.delete)
                .callback(callback)
                .build();

        Bundle args = getArguments();
        long prevts = args.getLong("prev_time");
        long ts = args.getLong("time");
        long nextts = args.getLong("next_time");
        ContentValues timestampValues = (ContentValues)args.getParcelable("timestamp_values");
        String comment = timestampValues.getAsString("comment");

        TextView mainDataTextView = (TextView)dialog.getCustomView().findViewById(R.id.mainDataTextView);
        TextView mainTimeTextView = (TextView)dialog.getCustomView().findViewById(R.id.mainTimeTextView);
        TextView agoIntervalTextView = (TextView)dialog.getCustomView().findViewById(R.id.agoIntervalTextView);
        TextView previousIntervalTextView = (TextView)dialog.getCustomView().findViewById(R.id.previousIntervalTextView);
        TextView nextIntervalTextView = (TextView)dialog.getCustomView().findViewById(R.id.nextIntervalTextView);
        TextView commentTextView = (TextView)dialog.getCustomView().findViewById(R.id.commentTextView);
        TextView alarmTimeTextView = (TextView)dialog.getCustomView().findViewById(R.id.alarmTimeTextView);
        TextView alarmLeftTimeTextView = (TextView)dialog.getCustomView().findViewById(R.id.alarmLeftTimeTextView);

        mainDataTextView.setText(DateUtils.formatDate(ts, "d MMMM yyyy, (c)"));
        mainTimeTextView.setText(DateUtils.formatDate(ts, "HH:mm"));
        commentTextView.setText(comment);
        // The comment line is hidden when the comment is empty or only whitespace.
        commentTextView.setVisibility(comment.trim().isEmpty() ? View.GONE : View.VISIBLE);

        // A timestamp later than now uses the come_after text with an empty suffix. An earlier one
        // uses the created text followed by the ago suffix.
        String agoVerb = ts > DateUtils.currentTimeMillis() ? getString(R.string.come_after) : getString(R.string.created);
        String suffix = ts > DateUtils.currentTimeMillis() ? "" : getString(R.string.ago);
        String intervalText = DateUtils.formatDuration(getActivity(), ts, DateUtils.currentTimeMillis());
        agoIntervalTextView.setText(Utils.makeBold(agoVerb + " " + intervalText + " " + suffix, intervalText));

        // A zero time means there is no neighbour on that side, so the line is hidden instead of
        // measuring a gap from 0.
        if (prevts == 0) {
            previousIntervalTextView.setVisibility(View.GONE);
        } else {
            // The previous gap runs from prevts to ts and the next gap from ts to nextts, with the
            // earlier time passed first each time.
            intervalText = DateUtils.formatDuration(getActivity(), prevts, ts);
            previousIntervalTextView.setText(Utils.makeBold(getString(R.string.previous) + " " + intervalText, intervalText));
        }

        if (nextts == 0) {
            nextIntervalTextView.setVisibility(View.GONE);
        } else {
            intervalText = DateUtils.formatDuration(getActivity(), ts, nextts);
            nextIntervalTextView.setText(Utils.makeBold(getString(R.string.next) + " " + intervalText, intervalText));
        }

        long alarmTime = timestampValues.getAsLong("alarm");
        // The alarm block is only shown when isInFuture returns true for alarmTime; otherwise the
        // whole layout is hidden.
        if (AlarmScheduler.isInFuture(alarmTime)) {
            String dateText = DateUtils.formatDate(alarmTime, "d MMM yyyy, (c) - HH:mm");
            // The remaining time is measured from now up to the alarm, matching the future-only
            // check above.
            intervalText = DateUtils.formatDuration(getActivity(), DateUtils.currentTimeMillis(), alarmTime);
            alarmTimeTextView.setText(dateText);
            alarmLeftTimeTextView.setText(Utils.makeBold(getString(R.string.left) + " " + intervalText, intervalText));
        } else {
            View alarmLayout = dialog.getCustomView().findViewById(R.id.alarmInfoLayout);
            alarmLayout.setVisibility(View.GONE);
        }

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from closing when its view is
        // destroyed on a configuration change.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }
}
