/*
 * Covers account requests: verification codes by SMS or voice, phone login and third-party code
 * login, logout, login and profile checks, user settings, feedback, sell-car listings, orders and
 * event logging. Most methods post through a NetTask the caller supplies. The others handle the
 * reply themselves: sendMessage(String) fires an event, listConfig writes into the stored account,
 * and setConfig, addSuggestion and setUserDataLog use the default task, whose callback ignores the
 * response.
 */
package com.lanvitor.thumbelina.app.dao;

import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.TLApplication;
import com.lanvitor.thumbelina.app.base.IStrutsAction;

import java.net.URLEncoder;
import java.util.Map;

public class UserDao extends BaseDao {

    /**
     * 获取语音验证码
     *
     * @param phone
     * @param netTask
     */
    public void sendVoice(String phone, NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/sendVoiceValidate.json"));
        netProxy.addParam("phone", phone);
        netProxy.doPost(netTask);
    }


    /**
     * 验证手机并发送短信
     *
     * @param phone
     */
    public void sendMessage(String phone) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/sendMessage.json"));
        netProxy.addParam("phone", phone);
        // Builds its own task on the application context instead of taking one from the caller.
        netProxy.doPost(new NetTask(IocContainer.getShare().getApplicationContext()) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                // The event name is the endpoint path itself, so listeners must subscribe to that
                // exact string; it fires without checking the response content.
                getEventBus().fireEvent("app/thumbelina/userAction/sendMessage.json");
            }
        });
    }

    /**
     * 验证手机并发送短信
     *
     * @param phone
     * @param netTask
     */
    public void sendMessage(String phone, NetTask netTask) {
        // Same endpoint as the one-argument overload, but the caller's task receives the response
        // and no event is fired.
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/sendMessage.json"));
        netProxy.addParam("phone", phone);
        netProxy.doPost(netTask);
    }

    /**
     * @param phone
     * @param checkCode
     * @param netTask
     */
    public void login(String phone, String checkCode, NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/login.json"));
        netProxy.addParam("phone", phone);
        // The code goes under the lowercase key checkcode.
        netProxy.addParam("checkcode", checkCode);
        netProxy.doPostInDialog(netTask);
    }

    /**
     * 退出登录
     *
     * @param netTask
     */
    public void logout(NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/logout.json"));
        netProxy.doPostInDialog(netTask);
    }

    /**
     * 是否已登录
     *
     * @param netTask
     */
    public void isLogin(NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/isLogin.json"));
        netProxy.doPost(netTask);
    }

    /**
     * 获取用户信息
     *
     * @param netTask
     */
    public void getUserInfo(NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/getUserInfo.json"));
        netProxy.doPost(netTask);
    }

    /**
     * 获取用户设置
     */
    public void listConfig() {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/listConfigByUid.json"));
        netProxy.doPost(new NetTask(IocContainer.getShare().getApplicationContext()) {
            @Override
            public void doInUI(Response response, Integer transfer) {
                // Reads the nested path data.notice_consult as a string; a null or empty value
                // leaves the stored account untouched.
                String notice_consult = response.modelFrom(String.class, "data.notice_consult");
                if (notice_consult != null && notice_consult.length() > 0) {
                    // Boolean.valueOf yields true only for true in any letter case, so any other
                    // text, e.g. 1 or yes, stores false.
                    TLApplication.getAccount().setNotice_consult(Boolean.valueOf(notice_consult));
                    TLApplication.getAccount().savePreference();
                }
            }
        });
    }

    /**
     * 设置配置属性
     */
    public void setConfig(String key, String value) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/setConfig.json"));
        netProxy.addParam("key", key);
        netProxy.addParam("value", value);

        // Posts through getDefaultTask, whose doInUI is empty, so the outcome is ignored; a task
        // set with setDefaultTask would receive it instead.
        netProxy.doPost(getDefaultTask());
    }

    /**
     * 提交用户反馈
     */
    public void addSuggestion(String content) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/addSuggestion.json"));
        // The single-argument URLEncoder.encode uses the platform default charset, and a null
        // content throws before any request is built.
        netProxy.addParam("content", URLEncoder.encode(content));

        netProxy.doPost(getDefaultTask());
    }

    /**
     * @param netTask
     * @param mParams
     */

    public void saveBuyInfo(NetTask netTask, Map<String, Object> mParams) {
        // Same saveBuyInfo endpoint as ConsultDao.saveCondition, but every field comes from
        // mParams as given.
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carCustomAction/saveBuyInfo.json"));
        netProxy.addParams(mParams);
        netProxy.doPost(netTask);
    }

    /**
     * 添加寄卖车
     *
     * @param netTask
     * @param mParams
     */

    public void addSellCar(NetTask netTask, Map<String, Object> mParams) {

        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carAction/sellCar.json"));
        netProxy.addParams(mParams);
        netProxy.doPost(netTask);

    }

    public void sellCarList(NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carAction/listMySellCars.json"));
        // A fixed page size of 99 with no pageIndex, so one request returns at most 99 cars.
        netProxy.addParam("pageSize", 99);
        netProxy.doPostInDialog(netTask);
    }

    /**
     * 删除我寄卖
     *
     * @param netTask
     * @param id
     */
    public void deleteSellCar(NetTask netTask, String id) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/carAction/delSellCar.json"));
        netProxy.addParam("id", id);
        netProxy.doPost(netTask);
    }

    /**
     * 通过二维码下单（收藏）
     *
     * @param id
     * @param userPhone
     */
    public void orderCard(String id, String userPhone, NetTask netTask) {
        // Same PLACE_THE_ORDER endpoint as CarDao.placeTheOrder, but phone is added
        // unconditionally and plain doPost is used.
        NetProxy netProxy = new NetProxy(formatUrl(IStrutsAction.PLACE_THE_ORDER));
        netProxy.addParam("carId", id);
        netProxy.addParam("phone", userPhone);
        netProxy.doPost(netTask);
    }

    /**
     * 检查手机号是否可用
     *
     * @param phone
     * @param task
     */

    public void checkIsMoblie(String phone, NetTask task) {
        // Posts to the sendMessage endpoint, making the same request as sendMessage(String,
        // NetTask).
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/sendMessage.json"));
        netProxy.addParam("phone", phone);
        netProxy.doPost(task);
    }

    /**
     * 超时测试
     *
     * @param task
     */

    public void timeOutTest(NetTask task) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/timeOut.json"));
        netProxy.doPost(task);
    }

    /**
     * 提升客服数据用户数据
     */
    public void setUserDataLog(String type) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/userAction/addPoint.json"));
        // type names the event; the default task drops the result.
        netProxy.addParam("type", type);
        netProxy.doPost(getDefaultTask());
    }

    /**
     * 微信登录
     *
     * @param task
     * @param code
     */
    public void wxLogin(NetTask task, String code) {
        NetProxy netProxy = new NetProxy(formatUrl(IStrutsAction.WX_LOGIN));
        // The code argument is sent under the key code to the WX_LOGIN endpoint.
        netProxy.addParam("code", code);
        netProxy.doPost(task);
    }
}
