/*
 * Shows a list of calendar accounts, passed in as ContentValues, and hands the tapped one back to
 * the target fragment. newInstance stores the list in the arguments, onCreateDialog reads it back,
 * wraps it in AccountAdapter and wires the click listener. A tap dismisses the dialog and calls
 * the target fragment's onActivityResult with result code 0 and the chosen ContentValues under
 * "account_key". A target fragment must be set before showing, because the listener calls
 * getTargetFragment() directly.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.List;

import ru.zalleno.fixtime.free.R;

public class AccountPickerDialog extends BaseDialog {
    private ArrayList<ContentValues> accounts;
    private AccountAdapter adapter;

    /**
     * The item comes from the adapter, which wraps the same list the ListView shows, so the tapped
     * position always matches the returned values. The dialog is dismissed before the result is
     * delivered.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            dismiss();
            ContentValues item = adapter.getItem(position);
            Bundle b = new Bundle();
            b.putParcelable("account_key", item);
            Intent intent = new Intent();
            intent.putExtras(b);
            getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
        }
    };

    /**
     * The list is kept in the arguments Bundle under "list", so it is restored with the fragment
     * rather than held only in a field.
     */
    public static AccountPickerDialog newInstance(ArrayList<ContentValues> list) {
        AccountPickerDialog instance = new AccountPickerDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList("list", list);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes. The check in onDestroyView
        // depends on this flag being true.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .title(getString(R.string.select_calendar))
                .customView(R.layout.list_view_dialog, false)
                .build();

        ListView listView = (ListView)dialog.getCustomView().findViewById(R.id.listView);
        // accounts is refilled from the arguments each time a dialog is built, so the list matches
        // what newInstance was given.
        accounts = getArguments().getParcelableArrayList("list");
        adapter = new AccountAdapter(
                getActivity(),
                R.layout.calendar_list_item,
                0,
                accounts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message stops the retained dialog from being dismissed while its
        // view is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    /**
     * Renders each account as two text lines in R.layout.calendar_list_item. items is the same
     * list passed to the superclass, so counts and positions agree.
     */
    private class AccountAdapter extends ArrayAdapter<ContentValues> {
        private final LayoutInflater inflater;
        private int layoutResId;
        private List<ContentValues> items;

        public AccountAdapter(Context context, int resource, int textViewResourceId,
                              List<ContentValues> objects) {
            super(context, resource, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
            layoutResId = resource;
            items = objects;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the ListView offers one, and inflates a new row only when
            // convertView is null.
            if (null == convertView) {
                convertView = inflater.inflate(layoutResId, parent, false);
            }

            ContentValues item = items.get(position);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            TextView contentTextView = (TextView) convertView.findViewById(R.id.contentTextView);

            // The first line shows "account_name" and the second shows "calendar_displayName". A
            // missing key yields null, which a TextView shows as empty text.
            titleTextView.setText(item.getAsString("account_name"));
            contentTextView.setText(item.getAsString("calendar_displayName"));

            return convertView;
        }
    }
}
