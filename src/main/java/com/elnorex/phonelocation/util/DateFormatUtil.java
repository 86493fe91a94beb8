package com.elnorex.phonelocation.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    public static String formatDate(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String formatDateTime(long time) {
        return formatDate(time, "yyyy-MM-dd HH:mm");
    }

    /** The day offset days from today as yyyy-MM-dd, the form the history query sends. */
    public static String getDateString(int offset) {
        return formatDate(dayFromToday(offset), "yyyy-MM-dd");
    }

    /** The day offset days from today as a label, e.g. 03月05日. */
    public static String getDateLabel(int offset) {
        return formatDate(dayFromToday(offset), "MM月dd日");
    }

    private static long dayFromToday(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, offset);
        return calendar.getTimeInMillis();
    }
}
