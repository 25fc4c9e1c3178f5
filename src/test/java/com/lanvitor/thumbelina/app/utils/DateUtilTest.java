/*
 * Checks that a date string parsed by strToDate comes back from dateToStrCn in year, month and day
 * form with Chinese unit characters.
 */
package com.lanvitor.thumbelina.app.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DateUtilTest {

    @Test
    public void orderDateIsShownInChinese() throws Exception {
        // MyOrderAdapter passes the date part of "2015-06-01 14:30:00".
        assertEquals("2015年06月01日", DateUtil.dateToStrCn(DateUtil.strToDate("2015-06-01")));
    }
}
