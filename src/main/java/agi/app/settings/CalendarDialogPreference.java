/*
 * Dialog preference for picking the developer preview date. onCreateDialogView builds the
 * DatePicker, and onBindDialogView then seeds it from the stored DevPreviewDate. onDialogClosed
 * writes the picked date back only when the dialog was confirmed.
 */
package agi.app.settings;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import app.settings.DevPreviewDate;

import java.util.Calendar;

/** Wraps a date picker in a preference dialog and saves the picked preview date. */
public class CalendarDialogPreference extends DialogPreference {
	public Context context;
	/**
	 * Created anew in onCreateDialogView each time the dialog is built, and read by
	 * onBindDialogView and onDialogClosed afterwards.
	 */
	public DatePicker datePicker;

	public CalendarDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void onBindDialogView(View view) {
		Calendar date = new DevPreviewDate(context).getDate();
		// With no stored preview date, the picker opens on the current date.
		if (date == null) date = Calendar.getInstance();
		// Calendar.MONTH is zero-based, as is DatePicker's month argument, so the value passes
		// through unchanged; for example, March is 2 in both.
		datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public View onCreateDialogView() {
		// Must be assigned here because onBindDialogView, which runs after this method,
		// dereferences datePicker.
		datePicker = new DatePicker(context);

		LinearLayout linearLayout = new LinearLayout(context);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setPadding(6, 6, 6, 6);

		linearLayout.addView(datePicker);
		return linearLayout;
	}

	@Override
	public void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		// Cancelling or dismissing the dialog leaves the stored date untouched.
		if (positiveResult) new DevPreviewDate(context).saveDate(datePicker);
	}
}
