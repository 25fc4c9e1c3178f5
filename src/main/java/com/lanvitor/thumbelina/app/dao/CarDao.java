/*
 * Sends car-specific requests: collecting and un-collecting, liking and disliking, loading
 * details, placing an order, and resolving a QR code URL to a car id. Every method builds a
 * NetProxy, adds carId or the other parameters, and posts through the caller's NetTask, so results
 * arrive only in that task's doInUI. getQrcodeCarId alone targets a fixed absolute address instead
 * of going through formatUrl.
 */
package com.lanvitor.thumbelina.app.dao;

import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.thumbelina.app.base.IStrutsAction;

public class CarDao extends BaseDao {
    /**
     * Absolute address used as is, bypassing formatUrl and the main base URL.
     */
    private String qrcodeCarIdUrl = "http://wx.carsite.example/api/qrcode/getCarId.do";

    /**
     * 收藏车辆
     *
     * @param netTask
     * @param carId
     */

    public void collectCarAsync(NetTask netTask, String carId) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carAction/savaCarFavorite.json"));
        netProxy.addParam("carId", carId);
        netProxy.doPost(netTask);
    }

    /**
     * 取消收藏车辆
     *
     * @param netTask
     * @param carId
     */

    public void deCollectCarAsync(NetTask netTask, String carId) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carAction/delCarFavorite.json"));
        netProxy.addParam("carId", carId);
        netProxy.doPost(netTask);
    }

    /**
     * 取消不喜欢车辆
     *
     * @param netTask
     * @param carId
     */

    public void likeCarAsync(NetTask netTask, String carId) {
        // Posts to the endpoint that removes the not-like mark, so it undoes notLikeCarAsync.
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carAction/delNotLike.json"));
        netProxy.addParam("carId", carId);
        netProxy.doPost(netTask);
    }

    /**
     * 不喜欢车辆
     *
     * @param netTask
     * @param carId
     */

    public void notLikeCarAsync(NetTask netTask, String carId) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carAction/setNotLike.json"));
        netProxy.addParam("carId", carId);
        netProxy.doPost(netTask);
    }

    /**
     * 获取车辆详细信息
     *
     * @param netTask
     * @param carId
     */

    public void getCarDetailAsync(NetTask netTask, String carId) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carAction/get.json"));
        netProxy.addParam("carId", carId);
        // Details and orders use doPostInDialog; the collect and like calls use plain doPost.
        netProxy.doPostInDialog(netTask);
    }

    /**
     * 登记
     *
     * @param netTask
     * @param carId
     */

    public void placeTheOrder(NetTask netTask, String carId, String phone) {
        NetProxy netProxy = new NetProxy(formatUrl(IStrutsAction.PLACE_THE_ORDER));
        //如果电话号码存在，则需要进行添加，否则直接登记
        if (phone != null) {
            netProxy.addParam("carId", carId);
            netProxy.addParam("phone", phone);
        } else {
            netProxy.addParam("carId", carId);
        }

        netProxy.doPostInDialog(netTask);
    }

    /**
     * 通过车辆二维码获取车辆信息
     *
     * @param netTask
     */

    public void getQrcodeCarId(NetTask netTask, String url) {
        NetProxy netProxy = new NetProxy(qrcodeCarIdUrl);
        netProxy.addParam("url", url);
        netProxy.doPost(netTask);
    }

}
