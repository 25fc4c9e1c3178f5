/*
 * Requests message data: the paged message timeline, marking one message read, initial messages,
 * the recent contact list, sending a message with caller-supplied fields, and an initial chat
 * message for a given chat user. Each call posts through the caller's NetTask, and
 * messageFlowAsync picks the post style from refresh.
 */
package com.lanvitor.thumbelina.app.dao;

import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.thumbelina.app.base.IStrutsAction;

import java.util.Map;

public class MessageDao extends BaseDao {


    /**
     * 获取消息流
     *
     * @param netTask
     * @param pageIndex
     * @param pageSize
     * @param refresh
     */

    public void messageFlowAsync(NetTask netTask, int pageIndex, int pageSize, int refresh) {
        // pageIndex is sent as index.
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/timeLineAction/listTimeLineEasemob.json"));
        netProxy.addParam("index", pageIndex);
        netProxy.addParam("pageSize", pageSize);

        // refresh 0 uses doPostInDialog and any other value uses doPost, the same rule as
        // CarListDao's list calls.
        if (refresh == 0) {
            netProxy.doPostInDialog(netTask);
        } else {
            netProxy.doPost(netTask);
        }

    }

    /**
     * 更新消息状态为已读
     *
     * @param netTask
     * @param id
     */

    public void messageReadAsync(NetTask netTask, String id) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/timeLineAction/markMessageRead.json"));
        // The id argument goes out under the key messageId.
        netProxy.addParam("messageId", id);
        netProxy.doPost(netTask);
    }

    /**
     * 初始化消息
     *
     * @param netTask
     */

    public void initMessage(NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl("app/thumbelina/timeLineAction/initMessage.json"));
        netProxy.doPostInDialog(netTask);
    }

    /**
     * 获取最近联系人列表
     *
     * @param netTask
     */
    public void getRecentContact(NetTask netTask) {
        // RECENT_CONTACT begins with a slash, unlike the other IStrutsAction paths, and formatUrl
        // keeps it as is.
        NetProxy netProxy = new NetProxy(formatUrl(IStrutsAction.RECENT_CONTACT));
        netProxy.doPost(netTask);
    }

    /**
     * 极光发送消息
     *
     * @param netTask
     */

    public void sendJgMsg(NetTask netTask, Map<String, Object> mParams) {

        NetProxy netProxy = new NetProxy(formatUrl(IStrutsAction.JG_SEND_MESSAGE));
        // All request fields come from mParams; nothing is added here.
        netProxy.addParams(mParams);
        netProxy.doPost(netTask);

    }

    /**
     * 向环信发送空消息
     *
     * @param netTask
     * @param hxUserName
     */

    public void initHXMsg(NetTask netTask, String hxUserName) {

        NetProxy netProxy = new NetProxy(formatUrl(IStrutsAction.SEND_HX_INIT_MSG));
        // The user name is sent under chatId, the same key string as LanvitorConst.CHAT_ID.
        netProxy.addParam("chatId", hxUserName);
        netProxy.doPostInDialog(netTask);

    }

}
