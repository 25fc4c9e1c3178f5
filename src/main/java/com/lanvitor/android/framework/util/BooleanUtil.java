package com.lanvitor.android.framework.util;

/**
 * @ClassName: BooleanUtil
 */
public class BooleanUtil {

    /**
     * 是否为true， 属于大小写中的某一种也成立
     *
     * @param val
     */
    public static boolean isTrue(Object val) {
        // Case-insensitive, so "TRUE" gives true, but " true" with a space gives false. Null gives
        // false.
        return val != null && val.toString().toLowerCase().equals("true");
    }

    /**
     * 是否为false，属于大小写中的某一种也成立
     *
     * @param val
     * @return
     */
    public static boolean isFalse(Object val) {
        // Null, and any string other than "false" in some case, give false. That means isFalse and
        // isTrue can both be false.
        return val != null && val.toString().toLowerCase().equals("false");
    }

}
