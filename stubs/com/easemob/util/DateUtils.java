/*
 * Stand-in for com.easemob.util.DateUtils, the Easemob SDK's date text helper (no jar is served).
 */
package com.easemob.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /** A message time as shown in a list: "HH:mm" for today, otherwise "MM-dd HH:mm". */
    public static String getTimestampString(Date date) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
        String day = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(date);
        String pattern = today.equals(day) ? "HH:mm" : "MM-dd HH:mm";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
