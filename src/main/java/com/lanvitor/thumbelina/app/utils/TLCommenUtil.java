/*
 * Static helpers for server responses, server time strings and app data. The time methods parse
 * with SERVER_TIME_FORMAT, using a new formatter on each call in the default time zone. When
 * parsing fails they fall back to a fixed result, 0 or the input string, so callers never get a
 * ParseException.
 */
package com.lanvitor.thumbelina.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;

import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.TLConstant;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 通用工具类. The server's times are "yyyy-MM-dd HH:mm:ss".
 */
public class TLCommenUtil {

    private static final String SERVER_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * True when the request failed on the network (no connection or a timeout), so the caller
     * shows its no-network view; false for the server's own error codes.
     */
    public static boolean isTimeOutOrNotNet(Response response) {
        // The constant comes first in equals, so a null code gives false rather than an exception.
        return TLConstant.CODE_ERR_NETWOEK.equals(response.getCode());
    }

    /**
     * Milliseconds from currentTime to nextPushTime, e.g. "2015-06-01 10:00:00" to
     * "2015-06-01 12:30:00" gives 9000000. Unreadable times give 0.
     */
    public static long getDisTimeLong(String nextPushTime, String currentTime) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(SERVER_TIME_FORMAT);
            // Negative when nextPushTime is earlier than currentTime.
            return format.parse(nextPushTime).getTime() - format.parse(currentTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * A time span as "HH:mm:ss" within a day, e.g. 3723000 ms gives "01:02:03"; whole days are
     * left to the caller.
     */
    public static String getDisTimeFormat(long time) {
        long seconds = time / 1000;
        // Hours wrap at 24, so 90000000 ms (25 h) prints 01:00:00; negative spans print negative
        // fields.
        return String.format("%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
    }

    /**
     * A message's time: short "HH:mm", long "MM月dd日 HH:mm", e.g. "2015-06-01 09:05:00" gives
     * "09:05" and "06月01日 09:05". An unreadable date is returned as it is.
     */
    public static String getMessageTimeString(String displayDate, boolean isShort) {
        try {
            Date date = new SimpleDateFormat(SERVER_TIME_FORMAT).parse(displayDate);
            // A second formatter for output; isShort picks its pattern.
            return new SimpleDateFormat(isShort ? "HH:mm" : "MM月dd日 HH:mm").format(date);
        } catch (Exception e) {
            return displayDate;
        }
    }

    /**
     * The end of a price cut, e.g. "2015-06-01 18:00:00" gives "06月01日 18:00截止". An unreadable
     * date is returned as it is.
     */
    public static String getDateLineFormat(String endDate) {
        try {
            Date date = new SimpleDateFormat(SERVER_TIME_FORMAT).parse(endDate);
            // Same pattern as the long message time, with the suffix added.
            return new SimpleDateFormat("MM月dd日 HH:mm").format(date) + "截止";
        } catch (Exception e) {
            return endDate;
        }
    }

    /**
     * The app's versionName, or "" if the package lookup fails.
     */
    public static String getVersion(Context context) {
        try {
            // Flags 0 ask for no extra package details; only versionName is read.
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The bitmap as PNG bytes (WeChat thumbData); with needRecycle the bitmap is recycled after.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect here.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            // Recycled only after compress has written every byte to output; the caller must not
            // use the bitmap afterwards.
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * dp to pixels, unrounded.
     */
    public static float Dp2Px(Context context, float dp) {
        // Unlike ImageTools.dip2px the result is not rounded: 1.5 dp at density 2 gives 3.0, and
        // 0.3 dp gives 0.6.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
