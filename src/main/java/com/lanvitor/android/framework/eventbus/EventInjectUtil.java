/*
 * Registers objects for named events on the EventBus shared by the container, which creates the
 * bus on first use.
 */
package com.lanvitor.android.framework.eventbus;

import com.lanvitor.android.framework.ioc.IocContainer;

public class EventInjectUtil {

    /**
     * Registers target with the shared EventBus, so its onEvent(String), if it has one, receives
     * the fired events. The bus holds it weakly.
     */
    public static void inject(Object target) {
        IocContainer.getShare().get(EventBus.class).register(target);
    }
}
