/*
 * A TextView whose tap opens a DatePickerDialog set to today, with this view as its listener. When
 * a date is chosen it comes back through onDateSet, which writes the date into the view's text.
 */
package com.prilano.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A text field that opens a date picker when tapped and shows the chosen date as dd/MM/yyyy.
 */
public class DateDisplayPicker extends TextView implements DatePickerDialog.OnDateSetListener {

	public DateDisplayPicker(Context pContext, AttributeSet pAttrs) {
		super(pContext, pAttrs);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog always opens on the current date, not on the date already shown.
				Calendar vToday = Calendar.getInstance();
				new DatePickerDialog(getContext(), DateDisplayPicker.this, vToday.get(Calendar.YEAR),
						vToday.get(Calendar.MONTH), vToday.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	@Override
	public void onDateSet(DatePicker pView, int pYear, int pMonth, int pDay) {
		// pMonth counts from 0, so January arrives as 0 and prints as 01. Locale.US keeps the
		// digits ASCII.
		setText(String.format(Locale.US, "%02d/%02d/%04d", pDay, pMonth + 1, pYear));
	}
}
