/*
 * Checks that EventInjectUtil.inject registers an object with an onEvent(String) method, so the
 * shared EventBus passes it each fired name, and that injecting a plain Object with no such method
 * does not stop firing.
 */
package com.lanvitor.android.framework.eventbus;

import static org.junit.Assert.assertEquals;

import com.lanvitor.android.framework.ioc.IocContainer;

import org.junit.Test;

public class EventBusTest {

    public static class Receiver {
        public String last;

        public void onEvent(String name) {
            last = name;
        }
    }

    @Test
    public void firedNameReachesInjectedReceiversAndOthersAreLeftAlone() {
        Receiver receiver = new Receiver();
        EventInjectUtil.inject(receiver);
        EventInjectUtil.inject(new Object());

        IocContainer.getShare().get(EventBus.class).fireEvent("app/thumbelina/userAction/sendMessage.json");

        assertEquals("app/thumbelina/userAction/sendMessage.json", receiver.last);
    }
}
