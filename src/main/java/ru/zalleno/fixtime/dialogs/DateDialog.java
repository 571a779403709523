/*
 * Shows a month calendar that opens on the day of the given time, with today's cell highlighted.
 * On OK it reports how many days the chosen day lies from that day. Both days are reduced to
 * midnight in the default time zone before DateUtils.daysBetween compares them, so the time of day
 * does not affect the count. The count goes to the target fragment as "time_key" and the chosen
 * day as a Calendar under "date_key", with result code 0. Closing without OK sends nothing.
 */
package ru.zalleno.fixtime.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;

import ru.zalleno.fixtime.free.R;
import ru.zalleno.fixtime.util.DateUtils;

public class DateDialog extends BaseDialog {

	private MaterialCalendarView calendarView;

	public static DateDialog newInstance(long dateInMillis) {
		DateDialog inst = new DateDialog();
		Bundle b = new Bundle();
		b.putLong("current_alarm_date", dateInMillis);
		inst.setArguments(b);

		return inst;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
	}

	/**
	 * The time passed in through the arguments. It is set in onCreateDialog and read again when OK
	 * is pressed.
	 */
	private long alarmDate;

	private MaterialDialog.SingleButtonCallback buttonListener = new MaterialDialog.SingleButtonCallback() {

		@Override
		public void onClick(MaterialDialog dialog, DialogAction which) {
			switch (which) {
				case POSITIVE: {
					// Drops the time of day from the stored time: clear() resets every field, then
					// only the year, month and day are copied back. For instance, 10 March at
					// 15:40 becomes 10 March 00:00, and a pick of 12 March becomes 12 March 00:00
					// below.
					Calendar currentDate = Calendar.getInstance();
					currentDate.setTimeInMillis(alarmDate);
					Calendar currentDateInStartDay = Calendar.getInstance();
					currentDateInStartDay.clear();
					currentDateInStartDay.set(Calendar.YEAR,
							currentDate.get(Calendar.YEAR));
					currentDateInStartDay.set(Calendar.MONTH,
							currentDate.get(Calendar.MONTH));
					currentDateInStartDay.set(Calendar.DAY_OF_MONTH,
							currentDate.get(Calendar.DAY_OF_MONTH));

					// These values go straight into Calendar.set, so their month numbering has to
					// match Calendar's.
					int year = calendarView.getSelectedDate().getYear();
					int month = calendarView.getSelectedDate().getMonth();
					int day = calendarView.getSelectedDate().getDay();
					Calendar selectedDate = Calendar.getInstance();
					selectedDate.clear();
					selectedDate.set(year, month, day);
					int days = DateUtils.daysBetween(
							currentDateInStartDay.getTimeInMillis(),
							selectedDate.getTimeInMillis());

					Intent intent = new Intent();
					intent.putExtra("time_key", days);
					// Calendar is Serializable, which is what lets it travel as an Intent extra.
					intent.putExtra("date_key", selectedDate);
					getTargetFragment().onActivityResult(getTargetRequestCode(), 0, intent);
				}
				break;
				default:
					break;
			}
		}
	};

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
				.customView(R.layout.choose_date_dialog, false)
				.cancelable(true)
				.positiveText(android.R.string.ok)
				.onAny(buttonListener);
		alarmDate = getArguments().getLong("current_alarm_date");
		MaterialDialog dialog = builder.build();

		View customView = dialog.getCustomView();

		calendarView = (MaterialCalendarView) customView.findViewById(R.id.calendarView);
		calendarView.setTitleMonths(DateUtils.getMonthNames());

		// Only today is decorated. DayDecorator copies this set, so later changes to it would not
		// reach the calendar.
		final HashSet<CalendarDay> dates = new HashSet<>(1);
		dates.add(CalendarDay.today());
		calendarView.addDecorator(new DayDecorator(
				ResourcesCompat.getDrawable(getResources(), R.drawable.today_selector, null), dates));
		Calendar currentCalendar = Calendar.getInstance();
		currentCalendar.setTimeInMillis(alarmDate);
		// Both the selection and the visible month start at the stored time, so pressing OK
		// without tapping a day returns that same day with a count taken from it.
		calendarView.setSelectedDate(currentCalendar);
		calendarView.setCurrentDate(currentCalendar);

		return dialog;
	}

	/**
	 * Gives each day in its own copied set the highlight drawable as its background. Days are
	 * matched by CalendarDay equality.
	 */
	private static class DayDecorator implements DayViewDecorator {

		private final Drawable highlight;
		private final HashSet<CalendarDay> enabledDays;

		public DayDecorator(Drawable highlight, Collection<CalendarDay> dates) {
			enabledDays = new HashSet<>(dates);
			this.highlight = highlight;
		}

		@Override
		public boolean shouldDecorate(CalendarDay day) {
			return enabledDays.contains(day);
		}

		@Override
		public void decorate(DayViewFacade view) {
			view.setBackgroundDrawable(highlight);
		}
	}

	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

}
