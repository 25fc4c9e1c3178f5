/*
 * Fetches the store address from the STORE_ADDR endpoint through the caller's NetTask, sending no
 * parameters of its own.
 */
package com.lanvitor.thumbelina.app.dao;

import com.lanvitor.android.framework.net.NetProxy;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.thumbelina.app.base.IStrutsAction;

public class OtherDao extends BaseDao {

    /**
     * 商家地址
     *
     * @param netTask
     */
    public void getStoreAddr(NetTask netTask) {
        NetProxy netProxy = new NetProxy(formatUrl(IStrutsAction.STORE_ADDR));
        netProxy.doPost(netTask);
    }
}
