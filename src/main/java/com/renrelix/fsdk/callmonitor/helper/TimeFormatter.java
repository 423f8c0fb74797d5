/*
 * Turns a call timestamp into a short label relative to now. A call from today shows hour and
 * minute, and an earlier call this year shows the short month name and day. A call from another
 * year also gets the year.
 */
package com.renrelix.fsdk.callmonitor.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class TimeFormatter {
    static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    static SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM-dd yyyy");
    static SimpleDateFormat spacedDateFormat = new SimpleDateFormat("MM dd yyyy");


    public static String formatCallTime(long callTime) {
        // Zero or negative times mean there is no call time, so the result is an empty string.
        if (callTime <= 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        Calendar callTimeCalender = Calendar.getInstance();
        callTimeCalender.setTimeInMillis(callTime);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        int hour = callTimeCalender.get(Calendar.HOUR_OF_DAY);
        int minute = callTimeCalender.get(Calendar.MINUTE);

        // Today is matched on day, month and year together, so a call at 09:05 today gives
        // "09:05".
        if(callTimeCalender.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH)
                && callTimeCalender.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                && callTimeCalender.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            sb.append(timeFormat.format(callTimeCalender.getTime()));
        } else {
            //month name.
            sb.append(callTimeCalender.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()));
            sb.append(", ");
            sb.append(callTimeCalender.get(Calendar.DAY_OF_MONTH));
            // Earlier days of this month return here as month name, comma and day. Other months of
            // this year fall through and also get no year.
            if(callTimeCalender.get(Calendar.MONTH) == now.get(Calendar.MONTH)
                    && callTimeCalender.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
                //don't show the year.
                return sb.toString();
            }
            // Only a different year appends it, giving month, day and year separated by commas.
            if(callTimeCalender.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
                sb.append(", ");
                sb.append(callTimeCalender.get(Calendar.YEAR));
            }
        }
        return sb.toString();
    }
}
