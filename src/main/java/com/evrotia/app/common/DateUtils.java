/*
 * Compares two dates by calendar year, month and day in the default time zone; a null on either
 * side gives false.
 */
package com.evrotia.app.common;

import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
	public static boolean isSameDay(final Date d1, final Date d2) {
		if (d1 == null || d2 == null)
			return false;
		
		// One Calendar is reused, so the first date's fields are read before setTime loads the
		// second date.
		Calendar calendar = Calendar.getInstance();

		calendar.setTime(d1);
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH);
		int d = calendar.get(Calendar.DAY_OF_MONTH);

		calendar.setTime(d2);

		return calendar.get(Calendar.YEAR) == y
				&& calendar.get(Calendar.MONTH) == m
				&& calendar.get(Calendar.DAY_OF_MONTH) == d;
	}
}
