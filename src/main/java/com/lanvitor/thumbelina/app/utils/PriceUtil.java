/*
 * Builds car price figures: a sale price plus a clamped commission and fixed fees, a BigDecimal
 * shown without trailing zeros, and a Long in sub-units turned into a BigDecimal at a chosen
 * scale. Only genCarPrice reads the constants; the three static methods share no other state.
 */
package com.lanvitor.thumbelina.app.utils;

import java.math.BigDecimal;

/**
 * 车价信息工具类
 */
public class PriceUtil {

    // 加载佣金, 代办费等基础信息
    private final static int PRICE_GUOHU = 900;
    private final static int PRICE_TAX = 1000;
    private final static int PRICE_DETECT = 390;
    private final static double RATE_YONGJIN = 0.03;
    private final static int MAX_YONGJIN = 5000;
    private final static int MIN_YONGJIN = 2000;

    /**
     * 生成车辆售卖总价
     * @param salePrice 车辆售价
     * @return 最终售价(不包含保险费用)
     */
    public static long genCarPrice(Long salePrice) {
        long ret = 0l;
        if (salePrice == null) return ret;

        // Three percent of the price, truncated to a long, then held between 2000 and 5000: 100000
        // gives 3000, 300000 gives 5000 and 20000 gives 2000.
        long yongjin = (long) (salePrice * RATE_YONGJIN);
        if (yongjin > MAX_YONGJIN) yongjin = MAX_YONGJIN;
        else if (yongjin < MIN_YONGJIN) yongjin = MIN_YONGJIN;

        // The three fixed amounts add 2290, so a sale price of 100000 returns 105290.
        ret = salePrice + yongjin + PRICE_GUOHU + PRICE_TAX + PRICE_DETECT;
        return ret;
    }
    
    //去余车价显示：使用分割字符串的方式，去除多余的为0尾巴
    public static String getBigDecimalToString(BigDecimal price){
		String strPrice = null;
		if (price == null) {
			return strPrice;
		}
		strPrice = price.toString();
		if(strPrice.contains(".")){
			int length = strPrice.length();
			int loc = 0;
			// Counts '0' characters back from the end until another character appears; "12.500"
			// counts 2 and becomes "12.5", while "12.00" becomes "12." and the dot is cut below.
			for (int i = length; i > 0; i--) {
				if("0".equals(String.valueOf(strPrice.charAt(i-1)))){
					loc ++ ;
				}else{
					break;
				}
				
			}
			strPrice = strPrice.substring(0, strPrice.length()-loc);
		}
		if(strPrice.endsWith(".")){
			strPrice = strPrice.substring(0, strPrice.length()-1);
		}
		return strPrice ;
	}

    /**
     * Long到BigDecimal的转换
     */
    public static BigDecimal convertLongToBigDecimal(Long value, Long unit, int savedScale) {
        if (value == null) {
            return new BigDecimal(0).setScale(savedScale, BigDecimal.ROUND_UP);
        }

        if (unit == null) unit = 1l;
        if (value < 0) {
            throw new RuntimeException("\u93c1\u7248\u5d41\u6d93\u5d85\u5391\u7481\u9550\u8d1f\u7490\u71b8\u669f\u951b");
        }

        // Splits into whole part and remainder; 12305 with unit 100 gives 123 and 5, padded to
        // "05", so the text is "123.05" before rounding up to savedScale. The remainder reads as a
        // decimal fraction when unit is a power of ten, and unit 0 throws ArithmeticException.
        Long v = value / unit;
        Long left = value % unit;
        String leftString = left.toString();
        String unitString = unit.toString();
        while (leftString.length() < unitString.length() - 1) {
            leftString = "0" + leftString;
        }

        String valueString = v.toString() + "." + leftString;
        BigDecimal bvalue = new BigDecimal(valueString);
        bvalue = bvalue.setScale(savedScale, BigDecimal.ROUND_UP);
        return bvalue;
    }

}
