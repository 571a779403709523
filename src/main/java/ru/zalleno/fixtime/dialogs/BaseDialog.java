package ru.zalleno.fixtime.dialogs;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;

import ru.zalleno.fixtime.App;
import ru.zalleno.fixtime.AppLog;
import ru.zalleno.fixtime.helper.TaskQueue;
import ru.zalleno.fixtime.ui.Selectable;

/**
 * Base for the app's dialogs. It keeps the App from the attached activity and drops itself from
 * TaskQueue when destroyed.
 */
public class BaseDialog extends DialogFragment implements Selectable {
	private App app;

	protected App getApp() {
		return app;
	}

	public String getTagName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Final so subclasses cannot skip the attachment check. They override isReadyInternal instead,
	 * which only runs while attached.
	 */
	@Override
	public final boolean isSelected() {
		// The dialog instance must be attached first to an activity instance
		if (getActivity() == null) {
			return false;
		}
		return isReadyInternal();
	}

	// since it can be called only while being attached to an activity,
	// this method can be specified in the derived classes.
	protected boolean isReadyInternal() {
		return false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getApp() returns null until the fragment is first attached.
		app = (App)activity.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.info(getTagName() + " onCreate");
        App.getTracker().setScreenName(getTagName());
		App.getTracker().send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Removed from TaskQueue before the fragment itself is torn down.
	 */
	@Override
	public void onDestroy() {
		TaskQueue.getInstance().remove(this);
		super.onDestroy();
	}
}
