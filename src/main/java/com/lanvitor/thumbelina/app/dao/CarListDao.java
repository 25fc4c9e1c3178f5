/*
 * Requests car lists: favourites, the full list with filters, keyword results, recent search
 * words, brands in stock and the order list. The two list.json methods share the paging, sort and
 * city parameters and use refresh to pick the post style. Every result goes to the caller's
 * NetTask.
 */
package com.lanvitor.thumbelina.app.dao;

import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.thumbelina.app.base.IStrutsAction;

import java.util.Map;

public class CarListDao extends BaseDao {


    /**
     * 我的收藏
     *
     * @param netTask
     */

    public void listFavListAsync(NetTask netTask, int pageIndex, int pageSize) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carListAction/listCarFav.json"));
        netProxy.addParam("pageIndex", pageIndex);
        netProxy.addParam("pageSize", pageSize);
        // onlyFav is always the string 1 here, marking the request as favourites-only.
        netProxy.addParam("onlyFav", "1");

        netProxy.doPost(netTask);
    }

    /**
     * 我的收藏
     *
     * @param netTask
     */

    public void getCollectCar(NetTask netTask) {
        // Same endpoint as listFavListAsync but with no pageIndex or pageSize, so paging is
        // whatever the server applies when they are absent.
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carListAction/listCarFav.json"));
        netProxy.addParam("onlyFav", "1");

        netProxy.doPostInDialog(netTask);
    }

    /**
     * 获取全部车的信息
     *
     * @param netTask
     * @param pageIndex
     * @param pageSize
     * @param refresh
     * @param sortType
     */

    public void carAllListAsync(NetTask netTask, int pageIndex, int pageSize, int refresh, String sortType,
                                String sortName, Map<String, Object> params, String cityCode, String cityLevel) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carListAction/list.json"));
        netProxy.addParam("pageIndex", pageIndex);
        netProxy.addParam("pageSize", pageSize);
        netProxy.addParam("sortType", sortType);
        netProxy.addParam("sortName", sortName);
        netProxy.addParam("code", cityCode);
        netProxy.addParam("level", cityLevel);
        // Extra filters from params are added after the fixed paging, sort and city values.
        netProxy.addParams(params);

        // Example: refresh 0 goes through doPostInDialog, while refresh 1 or -1 goes through plain
        // doPost.
        if (refresh == 0) {
            netProxy.doPostInDialog(netTask);
        } else {
            netProxy.doPost(netTask);
        }
    }

    /**
     * 根据品牌车标或者关键字获取车辆列表
     *
     * @param netTask
     * @param keyword
     * @param pageIndex
     * @param pageSize
     * @param refresh
     * @param sortType
     */

    public void carListBySeriseAsync(NetTask netTask, String keyword, int pageIndex, int pageSize, int refresh, String sortType,
                                     String sortName, String cityCode, String cityLevel) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carListAction/list.json"));
        netProxy.addParam("pageIndex", pageIndex);
        netProxy.addParam("pageSize", pageSize);
        // Same endpoint as carAllListAsync, adding keyword but taking no extra filter map.
        netProxy.addParam("keyword", keyword);
        netProxy.addParam("sortType", sortType);
        netProxy.addParam("sortName", sortName);
        netProxy.addParam("code", cityCode);
        netProxy.addParam("level", cityLevel);
        if (refresh == 0) {
            netProxy.doPostInDialog(netTask);
        } else {
            netProxy.doPost(netTask);
        }

    }

    /**
     * 搜索词列表
     * @param netTask
     */
    public void keywordListAsync(NetTask netTask){
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carListAction/listSearchLogs.json"));
        // Fixed to the first page with 16 entries.
        netProxy.addParam("pageIndex",1);
        netProxy.addParam("pageSize",16);
        netProxy.doPost(netTask);
    }

    /**
     * This and listExistBrandsDialog hit the same endpoint and differ only in doPost versus
     * doPostInDialog.
     */
    public void listExistBrands(NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carListAction/listExistBrands.json"));
        netProxy.doPost(netTask);
    }

    public void listExistBrandsDialog(NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carListAction/listExistBrands.json"));
        netProxy.doPostInDialog(netTask);
    }

    /**
     * 订单列表
     * @param netTask
     */

    public void orderList(NetTask netTask) {
        // Sends no parameters of its own; the path comes from IStrutsAction.ORDER_LIST.
        NetProxy netProxy = new NetProxy(formatUrl(IStrutsAction.ORDER_LIST));
        netProxy.doPostInDialog(netTask);
    }

}
