package com.lanvitor.thumbelina.app.base;

/**
 * 所有的地址配置均放在此处
 */
public interface IStrutsAction {
    // 去下单
    public static final String PLACE_THE_ORDER = "app/thumbelina/carAction/appoint.json";

    //商家地址
    public static final String STORE_ADDR = "app/thumbelina/userAction/getStoreAddr.json";

    //最近联系人列表
    public static final String RECENT_CONTACT = "/app/thumbelina/easemobIMUsersAction/getContactList.json";

    //极光发送消息
    public static final String JG_SEND_MESSAGE = "app/thumbelina/messageAction/publicSend.json";

    //向环信发起初始化消息 app/thumbelina/boxSuggestAction/sendInitMsg.json
    public static final String SEND_HX_INIT_MSG = "app/thumbelina/boxSuggestAction/sendInitMsg.json";

    //订单列表
    public static final String ORDER_LIST = "app/thumbelina/userAction/getDealList.json";

    //微信授权
    public static final String WX_LOGIN = "app/thumbelina/userAction/thirdLogin.json";

}
