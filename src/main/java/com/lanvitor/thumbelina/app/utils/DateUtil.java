/*
 * Converts between Date and two fixed day patterns in the default time zone and locale, building a
 * new SimpleDateFormat on each call, so no formatter state is shared between calls.
 */
package com.lanvitor.thumbelina.app.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

    /**
     * "yyyy-MM-dd" to a date, e.g. "2015-06-01".
     */
    public static Date strToDate(String strDate) throws ParseException {
        // The formatter is lenient by default, so an out-of-range day rolls into the next month
        // instead of failing.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.parse(strDate);
    }

    /**
     * A date as Chinese text, e.g. "2015年06月01日".
     */
    public static String dateToStrCn(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        return formatter.format(date);
    }
}
