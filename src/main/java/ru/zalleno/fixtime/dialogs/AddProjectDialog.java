/*
 * Asks for a name in a one-field dialog and hands the id it was given, together with the typed
 * name, back to its target fragment. newInstance packs the id and name into the arguments.
 * onCreateDialog prefills the field from that name and uses the edit title when a name was passed.
 * The input callback reads the id back from the arguments and sends both through the target's
 * onActivityResult with result code 0, so a target fragment must be set before the dialog is
 * shown.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.helper.ThemeUtils;

public class AddProjectDialog extends BaseDialog {

	public static AddProjectDialog newInstance(String id, String name) {
		AddProjectDialog inst = new AddProjectDialog();
		Bundle b = new Bundle();
		b.putString("editable_id", id);
		b.putString("editable_name", name);
		inst.setArguments(b);

		return inst;
	}

	/**
	 * Runs when OK is pressed. The id is copied back from the arguments as it was given, so a null
	 * id is returned as null next to the new name.
	 */
	MaterialDialog.InputCallback nameListener = new MaterialDialog.InputCallback() {
		@Override
		public void onInput(MaterialDialog dialog, CharSequence input) {
			dialog.dismiss();

			Intent intent = new Intent();
			intent.putExtra("editable_id",
					getArguments().getString("editable_id"));
			intent.putExtra("editable_name", input.toString());
			getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
		}
	};

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this fragment, with its arguments and listener, across configuration changes
		// instead of rebuilding it.
		setRetainInstance(true);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
				.title(R.string.new_timeline).content(R.string.name)
				.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
				.positiveText(android.R.string.ok)
				.input(null, getArguments().getString("editable_name"),
						false, nameListener).build();

		EditText inputET = (EditText) dialog.getView().findViewById(
				android.R.id.input);
		inputET.setTextColor(ThemeUtils.getThemeColor(getActivity(),
				R.attr.textBaseColor));
		inputET.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

		// A non-null name means an existing entry is being renamed, so the new-item title is
		// replaced.
		if (getArguments().getString("editable_name") != null) {
			dialog.setTitle(R.string.edit_timeline);
		}

		return dialog;
	}

	@Override
	public void onDestroyView() {
		// Clearing the dismiss message keeps the retained dialog's teardown from reporting a
		// dismissal to this fragment.
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

}
