// Stand-in for the design library's Snackbar: a bar at the bottom of the screen holding the
// message (in a TextView with id R.id.snackbar_text) and an optional action; it goes away after
// its duration (milliseconds) or when its action is tapped.
package android.support.design.widget;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class Snackbar {

    private final ViewGroup parent;
    private final LinearLayout view;
    private final Button action;
    private final int duration;

    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            parent.removeView(view);
        }
    };

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        view = new LinearLayout(parent.getContext());
        view.setBackgroundColor(0xFF323232);
        view.setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        TextView message = new TextView(parent.getContext());
        message.setId(ru.zalleno.fixtime.free.R.id.snackbar_text);
        message.setText(text);
        message.setTextColor(Color.LTGRAY);
        view.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        action = new Button(parent.getContext());
        action.setBackgroundColor(Color.TRANSPARENT);
        action.setVisibility(View.GONE);
        view.addView(action);
    }

    public static Snackbar make(View view, int resId, int duration) {
        return make(view, view.getResources().getText(resId), duration);
    }

    /** A snackbar for the screen holding the view: shown in the activity's content frame. */
    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup frame = null;
        View current = view;
        while (current != null) {
            if (current instanceof FrameLayout) {
                frame = (ViewGroup) current;
                if (current.getId() == android.R.id.content) {
                    break;
                }
            }
            ViewParent next = current.getParent();
            current = next instanceof View ? (View) next : null;
        }
        // When no FrameLayout lies above the view, frame stays null and the constructor throws
        // NullPointerException. The design library's make throws IllegalArgumentException instead.
        return new Snackbar(frame, text, duration);
    }

    /** The snackbar's view. */
    public View getView() {
        return view;
    }

    public Snackbar setActionTextColor(int color) {
        action.setTextColor(color);
        return this;
    }

    public Snackbar setAction(int resId, final View.OnClickListener listener) {
        action.setText(resId);
        action.setVisibility(View.VISIBLE);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dismiss.run();
            }
        });
        return this;
    }

    public void show() {
        parent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Each snackbar is added at once and removed by a plain delayed post, so several can show
        // together. The design library queues them one at a time and never auto-dismisses
        // LENGTH_INDEFINITE.
        view.postDelayed(dismiss, duration);
    }
}
