/*
 * Base for the request classes. Its constructor pulls the shared EventBus and GlobalParams from
 * the IoC container, stamps version and platform onto the global parameters, and creates a
 * fallback NetTask whose UI callback does nothing. Subclasses build each endpoint address with
 * formatUrl and post through either the caller's task or getDefaultTask.
 */
package com.lanvitor.thumbelina.app.dao;

import com.lanvitor.android.framework.eventbus.EventBus;
import com.lanvitor.android.framework.ioc.IocContainer;
import com.lanvitor.android.framework.net.GlobalParams;
import com.lanvitor.android.framework.net.NetTask;
import com.lanvitor.android.framework.net.Response;
import com.lanvitor.thumbelina.app.base.LanvitorConst;
import com.lanvitor.thumbelina.app.utils.net.TLHttpCenter;

public class BaseDao {
    private EventBus eventBus;

    /**
     * 全局的获取对象
     */
    private GlobalParams globalParams;
    private NetTask defaultTask;

    public BaseDao() {
        eventBus = IocContainer.getShare().get(EventBus.class);
        globalParams = IocContainer.getShare().get(GlobalParams.class);
        // Runs in every constructor, so each new DAO rewrites the same two global values; a null
        // container entry is skipped.
        addGlobalParams(globalParams);
        defaultTask = new NetTask(IocContainer.getShare().getApplicationContext()) {
            @Override
            public void doInUI(Response response, Integer transfer) {

            }
        };
    }

    public void addGlobalParams(GlobalParams globalParams) {
        if (globalParams != null) {
            globalParams.setGlobalParam("version", LanvitorConst.VERSION);
            globalParams.setGlobalParam("platform", LanvitorConst.DEVICE);
        }
    }

    public String formatUrl(String url) {
        // Plain concatenation with no separator handling, e.g. the leading slash in RECENT_CONTACT
        // is kept as is.
        return TLHttpCenter.BASE_URL_MAIN + url;
    }

    public NetTask getDefaultTask() {
        return defaultTask;
    }

    public void setDefaultTask(NetTask defaultTask) {
        this.defaultTask = defaultTask;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }
}
