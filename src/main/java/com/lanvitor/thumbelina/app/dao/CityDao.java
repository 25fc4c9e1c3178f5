/*
 * Requests city data: the full province and city list, and details for one city looked up by its
 * name.
 */
package com.lanvitor.thumbelina.app.dao;

import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.android.framework.net.NetTask;

public class CityDao extends BaseDao {

    /**
     * 获取城市名称
     *
     * @param netTask
     */

    public void getProviceAndCity(NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/nationwideCarAction/getAllCity.json"));
        netProxy.doPostInDialog(netTask);
    }

    /**
     * 热门城市的首字母，排序
     *
     * @param netTask
     */

    public void getHotCityCode(NetTask netTask, String cityName) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/nationwideCarAction/getCityInfo.json"));
        // The city is sent by name, not by code, under the key name.
        netProxy.addParam("name", cityName);
        netProxy.doPost(netTask);
    }

}
