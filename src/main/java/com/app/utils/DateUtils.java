/*
 * Tells whether a date falls on the current calendar day by comparing the year and day of year of
 * the date and of now, both in the default time zone.
 */
package com.app.utils;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

	public static boolean isToday(Date date) {
		Calendar now = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		return now.get(Calendar.YEAR) == day.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
	}
}
