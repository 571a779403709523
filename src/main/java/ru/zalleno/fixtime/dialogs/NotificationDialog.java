/*
 * Shows a title and body text with an OK button, with the body aligned by a gravity the caller
 * supplies. Callers pass either strings or resource ids; ids are resolved to strings first. Both
 * paths store title, body and gravity in the arguments, which onCreateDialog reads back. The
 * instance is retained across configuration changes.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import ru.zalleno.fixtime.free.R;

public class NotificationDialog extends BaseDialog {
    public static NotificationDialog newInstanceFromResources(Context context, int titleResId,
                                                              int bodyResId, int gravity) {
        String title = null;
        String body = null;

        // An id of 0 or below means no text and leaves that part null. For example, a titleResId
        // of 0 gives a dialog without a title.
        if (titleResId > 0) {
            title = context.getString(titleResId);
        }

        if (bodyResId > 0) {
            body = context.getString(bodyResId);
        }

        return NotificationDialog.newInstance(title, body, gravity);
    }

    public static NotificationDialog newInstance(String title, String body, int gravity) {
        NotificationDialog instance = new NotificationDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("body", body);
        args.putInt("gravity", gravity);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString("title");
        String body = args.getString("body");
        int gravity = args.getInt("gravity");

        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.custom_notification_dialog, true)
                .autoDismiss(true)
                .positiveText(android.R.string.ok);

        // A null title skips builder.title, so the dialog has no title row.
        if (title != null) {
            builder.title(title);
        }

        MaterialDialog d = builder.build();

        TextView bodyTextView = (TextView) d.getCustomView().findViewById(R.id.bodyTextView);
        bodyTextView.setText(body);
        // Gravity applies only to the body text; for example, Gravity.CENTER centers each line.
        bodyTextView.setGravity(gravity);

        return d;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the retained dialog alive across the view teardown of
        // a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }
}
