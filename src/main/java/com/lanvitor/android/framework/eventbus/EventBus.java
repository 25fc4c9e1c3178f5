/*
 * Delivers named events by reflection to receivers held through weak references, so registering
 * never keeps an object alive. fireEvent copies the live receivers under the lock, dropping
 * cleared references, and then calls each onEvent(String) outside the lock on the caller's thread.
 */
package com.lanvitor.android.framework.eventbus;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Events named by plain strings. Each fired name goes to the public onEvent(String) method of the
 * objects registered through EventInjectUtil.inject; with no one registered, firing does nothing.
 */
public class EventBus {

    private final List<WeakReference<Object>> receivers = new ArrayList<>();

    synchronized void register(Object receiver) {
        receivers.add(new WeakReference<>(receiver));
    }

    public void fireEvent(String name) {
        List<Object> alive = new ArrayList<>();
        synchronized (this) {
            for (Iterator<WeakReference<Object>> it = receivers.iterator(); it.hasNext(); ) {
                Object receiver = it.next().get();
                if (receiver == null) {
                    it.remove();
                } else {
                    alive.add(receiver);
                }
            }
        }
        // Because the calls run on the copy, a receiver may register or fire again from onEvent
        // without changing the list being walked; an exception thrown by onEvent stops delivery to
        // the receivers after it.
        for (Object receiver : alive) {
            try {
                Method method = receiver.getClass().getMethod("onEvent", String.class);
                method.invoke(receiver, name);
            } catch (NoSuchMethodException e) {
                // This receiver takes no named events.
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
