// Stand-in for the Material Dialogs library's MaterialDialog (with its Builder and callbacks):
// a plain android.app.Dialog showing title, content, progress, list, input field, custom view
// and positive/negative/neutral buttons, written from the calls the app makes.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Collection;

/**
 * Unlike the library's dialog, this stub applies no theme or styling: it stacks plain platform
 * widgets in a vertical LinearLayout, with a fixed 16dp padding and a 20sp title, and has far
 * fewer Builder options.
 */
public class MaterialDialog extends Dialog {
    private final Builder builder;
    private final LinearLayout root;
    private final TextView titleView;
    private ListView listView;
    private EditText inputView;
    private View customView;
    private Button positiveButton;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);

        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);

        titleView = new TextView(context);
        titleView.setTextSize(20);
        titleView.setVisibility(View.GONE);
        root.addView(titleView);
        if (builder.title != null) {
            setTitle(builder.title);
        }

        if (builder.content != null) {
            TextView contentView = new TextView(context);
            contentView.setText(builder.content);
            root.addView(contentView);
        }

        if (builder.progress) {
            ProgressBar progressBar = builder.progressHorizontal
                    ? new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
                    : new ProgressBar(context);
            progressBar.setIndeterminate(builder.progressIndeterminate);
            // Once the dialog is built, nothing here can change the bar's value, whereas the
            // library's dialog has setProgress and incrementProgress for updating it.
            progressBar.setMax(builder.progressMax);
            root.addView(progressBar);
        }

        if (builder.items != null) {
            listView = new ListView(context);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onItemPicked(view, position);
                }
            });
            root.addView(listView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            setItems(builder.items);
        }

        if (builder.inputCallback != null) {
            inputView = new EditText(context);
            inputView.setId(android.R.id.input);
            if (builder.inputType != -1) {
                inputView.setInputType(builder.inputType);
            }
            inputView.setHint(builder.inputHint);
            inputView.setText(builder.inputPrefill);
            root.addView(inputView);
        }

        if (builder.customViewRes != 0) {
            ViewGroup holder = builder.wrapInScrollView ? new ScrollView(context) : root;
            customView = LayoutInflater.from(context).inflate(builder.customViewRes, holder, false);
            if (holder != root) {
                holder.addView(customView);
                root.addView(holder, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            } else {
                root.addView(customView);
            }
        }

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        addButton(buttonBar, builder.neutralText, DialogAction.NEUTRAL);
        View space = new View(context);
        buttonBar.addView(space, new LinearLayout.LayoutParams(0, 1, 1f));
        addButton(buttonBar, builder.negativeText, DialogAction.NEGATIVE);
        positiveButton = addButton(buttonBar, builder.positiveText, DialogAction.POSITIVE);
        root.addView(buttonBar);

        if (inputView != null && positiveButton != null && !builder.allowEmptyInput) {
            inputView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    positiveButton.setEnabled(s.length() > 0);
                }
            });
            positiveButton.setEnabled(inputView.length() > 0);
        }

        setContentView(root);
        setCancelable(builder.cancelable);
    }

    private Button addButton(LinearLayout bar, CharSequence text, final DialogAction action) {
        if (text == null) {
            return null;
        }
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButton(action);
            }
        });
        bar.addView(button);
        return button;
    }

    private void onButton(DialogAction action) {
        if (builder.callback != null) {
            switch (action) {
                case POSITIVE:
                    builder.callback.onPositive(this);
                    break;
                case NEGATIVE:
                    builder.callback.onNegative(this);
                    break;
                case NEUTRAL:
                    builder.callback.onNeutral(this);
                    break;
            }
        }
        if (builder.singleButtonCallback != null) {
            builder.singleButtonCallback.onClick(this, action);
        }
        if (action == DialogAction.POSITIVE) {
            if (inputView != null) {
                builder.inputCallback.onInput(this, inputView.getText());
            }
            if (builder.listCallbackSingleChoice != null) {
                int index = listView.getCheckedItemPosition();
                builder.listCallbackSingleChoice.onSelection(this, null, index,
                        index == ListView.INVALID_POSITION ? null : builder.items[index]);
            }
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    private void onItemPicked(View view, int position) {
        CharSequence text = builder.items[position];
        if (builder.listCallbackSingleChoice != null) {
            // Without a positive button the choice is reported at once; a false answer undoes it.
            if (positiveButton == null && !builder.listCallbackSingleChoice.onSelection(
                    this, view, position, text)) {
                if (builder.selectedIndex >= 0) {
                    listView.setItemChecked(builder.selectedIndex, true);
                } else {
                    listView.clearChoices();
                }
                return;
            }
            builder.selectedIndex = position;
        } else if (builder.listCallback != null) {
            builder.listCallback.onSelection(this, view, position, text);
            if (builder.autoDismiss) {
                dismiss();
            }
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
    }

    /** Replaces the list's items. */
    public void setItems(CharSequence... items) {
        builder.items = items;
        listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(),
                builder.listCallbackSingleChoice != null
                        ? android.R.layout.simple_list_item_single_choice
                        : android.R.layout.simple_list_item_1,
                items));
        if (builder.listCallbackSingleChoice != null) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            if (builder.selectedIndex >= 0 && builder.selectedIndex < items.length) {
                listView.setItemChecked(builder.selectedIndex, true);
            }
        }
    }

    public View getCustomView() {
        return customView;
    }

    /** The dialog's whole view (title, content, input field, custom view and buttons). */
    public View getView() {
        return root;
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private int customViewRes;
        private boolean wrapInScrollView;
        private boolean cancelable = true;
        private boolean autoDismiss = true;
        private boolean progress;
        private boolean progressIndeterminate;
        private boolean progressHorizontal;
        private int progressMax;
        private CharSequence[] items;
        private int selectedIndex = -1;
        private ListCallback listCallback;
        private ListCallbackSingleChoice listCallbackSingleChoice;
        private ButtonCallback callback;
        private SingleButtonCallback singleButtonCallback;
        private int inputType = -1;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private boolean allowEmptyInput;
        private InputCallback inputCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder neutralText(int textRes) {
            neutralText = context.getText(textRes);
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            customViewRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Whether a button press (or a plain list pick) closes the dialog. */
        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /** Shows a progress bar: indeterminate, or with the given maximum. */
        public Builder progress(boolean indeterminate, int max) {
            progress = true;
            progressIndeterminate = indeterminate;
            progressMax = max;
            return this;
        }

        /** Draws the progress bar as a horizontal bar. */
        public Builder progressIndeterminateStyle(boolean horizontal) {
            progressHorizontal = horizontal;
            return this;
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder items(Collection<? extends CharSequence> items) {
            return items(items.toArray(new CharSequence[items.size()]));
        }

        public Builder itemsCallback(ListCallback callback) {
            listCallback = callback;
            return this;
        }

        public Builder itemsCallbackSingleChoice(int selectedIndex, ListCallbackSingleChoice callback) {
            this.selectedIndex = selectedIndex;
            listCallbackSingleChoice = callback;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        /** One callback for all three buttons, told which was pressed. */
        public Builder onAny(SingleButtonCallback callback) {
            singleButtonCallback = callback;
            return this;
        }

        public Builder inputType(int inputType) {
            this.inputType = inputType;
            return this;
        }

        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput,
                             InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            this.allowEmptyInput = allowEmptyInput;
            inputCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }

    /** Button callbacks; each does nothing unless overridden. */
    public static abstract class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }

    public interface ListCallbackSingleChoice {
        boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text);
    }
}
