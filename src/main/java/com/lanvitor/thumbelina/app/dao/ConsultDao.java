/*
 * Loads and saves the user's car-buying preferences. saveCondition flattens the brand, series and
 * body lists into comma-joined strings with listToString and posts them together with the price
 * and year bounds.
 */
package com.lanvitor.thumbelina.app.dao;

import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.android.framework.net.NetTask;

import java.util.List;

public class ConsultDao extends BaseDao {


    /**
     * 获取购车信息
     *
     * @param netTask
     */

    public void loadCondition(NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carCustomAction/loadCondition.json"));
        netProxy.doPostInDialog(netTask);
    }

    /**
     * 保存购车信息
     *
     * @param brands
     * @param series
     * @param bodys
     * @param minPrice
     * @param maxPrice
     * @param minYear
     * @param maxYear
     * @param netTask
     */

    public void saveCondition(List<String> brands, List<String> series, List<String> bodys, int minPrice, int maxPrice, String minYear, String maxYear, NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carCustomAction/saveBuyInfo.json"));
        netProxy.addParam("brands", listToString(brands));
        netProxy.addParam("series", listToString(series));
        // The key is body, singular, while the list argument is bodys.
        netProxy.addParam("body", listToString(bodys));
        netProxy.addParam("minPrice", minPrice);
        netProxy.addParam("maxPrice", maxPrice);
        // Year bounds go out as strings under yearMin and yearMax, while prices go as ints.
        netProxy.addParam("yearMin", minYear);
        netProxy.addParam("yearMax", maxYear);
        netProxy.doPostInDialog(netTask);
    }

    /**
     * Joins entries with commas and no spaces, e.g. [a, b, c] gives a,b,c and [a] gives a; a null
     * or empty list returns null, not an empty string.
     */
    private String listToString(List<String> list) {
        String temp = null;
        if (list != null && list.size() >= 1) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                sb.append(list.get(i));
                // 如果不是最后一个,后面加上逗号
                if (i != list.size() - 1) {
                    sb.append(",");
                }
            }
            temp = sb.toString();
        }

        return temp;
    }

}
