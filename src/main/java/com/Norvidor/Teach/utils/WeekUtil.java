/*
 * Provides one stateless static helper that turns a date string into a single-character weekday
 * label.
 */
package com.Norvidor.Teach.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WeekUtil {
	// Returns the Chinese weekday character for a yyyy-MM-dd date; falls back to today if parsing fails
	public static String getWeek(String pTime){
		 
        String Week ="";
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe. It
        // is lenient by default, so an out-of-range day rolls over instead of failing:
        // "2023-02-30" becomes March 2.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
    
        try {
			// Only the leading date is read, so any trailing text such as a time is ignored.
			calendar.setTime(format.parse(pTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}

        // DAY_OF_WEEK is always one of the seven constants, so exactly one branch below matches,
        // and the result is a single character.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            Week += "天";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            Week += "一";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
            Week += "二";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
            Week += "三";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
            Week += "四";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
            Week += "五";
        }
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            Week += "六";
        }
 
        return Week;
    }
}
