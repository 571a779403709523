/*
 * Offers six theme buttons. A tap stores the matching theme index through ThemeUtils and then
 * restarts the app. A single click listener serves all six buttons and tells them apart by view
 * id. No result goes to any target fragment; restartApp ends the current process instead.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.fixtime.activities.StartActivity;
import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.ThemeUtils;

public class ThemeDialog extends BaseDialog {

	public static ThemeDialog newInstance() {
		ThemeDialog inst = new ThemeDialog();

		Bundle b = new Bundle();
		inst.setArguments(b);
		return inst;
	}

	private View.OnClickListener themeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The button order maps to indices 0 to 5. A click from any other id changes no
				// theme but still restarts the app.
				case R.id.default_theme_button:
					ThemeUtils.setThemeIndex((AppCompatActivity) getActivity(), 0);
					break;
				case R.id.san_marino_theme_button:
					ThemeUtils.setThemeIndex((AppCompatActivity) getActivity(), 1);
					break;
				case R.id.purple_theme_button:
					ThemeUtils.setThemeIndex((AppCompatActivity) getActivity(), 2);
					break;
				case R.id.asphalt_theme_button:
					ThemeUtils.setThemeIndex((AppCompatActivity) getActivity(), 3);
					break;
				case R.id.silence_theme_button:
					ThemeUtils.setThemeIndex((AppCompatActivity) getActivity(), 4);
					break;
				case R.id.green_day_theme_button:
					ThemeUtils.setThemeIndex((AppCompatActivity) getActivity(), 5);
					break;
			}
			restartApp(getActivity());
		}
	};

	/**
	 * Starts StartActivity with FLAG_ACTIVITY_CLEAR_TOP, finishes the calling activity when it is
	 * one, and then ends the process with exit code 0. NEW_TASK is needed because the context
	 * passed in may not be an activity. Runtime.exit does not return, so nothing the caller places
	 * after this call runs.
	 */
	public static void restartApp(Context context) {
		Intent i = new Intent(context, StartActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
		if (context instanceof AppCompatActivity) ((AppCompatActivity) context).finish();
		Runtime.getRuntime().exit(0);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		// The dialog has no action buttons. It closes either by being cancelled or through the
		// restart that a theme button triggers.
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
				.customView(R.layout.change_theme_dialog, true)
				.cancelable(true)
				.title(R.string.select_theme);
		getArguments();

		MaterialDialog dialog = builder.build();

		View customView = dialog.getCustomView();
		View btnDefaultTheme = customView.findViewById(R.id.default_theme_button);
		View btnSanMarinoTheme = customView.findViewById(R.id.san_marino_theme_button);
		View btnPurpleTheme = customView.findViewById(R.id.purple_theme_button);
		View btnAsphaltTheme = customView.findViewById(R.id.asphalt_theme_button);
		View btnSilenceTheme = customView.findViewById(R.id.silence_theme_button);
		View btnGreenDayTheme = customView.findViewById(R.id.green_day_theme_button);

		btnDefaultTheme.setOnClickListener(themeClickListener);
		btnSanMarinoTheme.setOnClickListener(themeClickListener);
		btnPurpleTheme.setOnClickListener(themeClickListener);
		btnAsphaltTheme.setOnClickListener(themeClickListener);
		btnSilenceTheme.setOnClickListener(themeClickListener);
		btnGreenDayTheme.setOnClickListener(themeClickListener);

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
