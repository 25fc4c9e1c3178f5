/*
 * Keeps one instance per requested class for the whole process: bindings maps a key to the
 * Instance naming the class to build, and singletons caches what get has built. bind and
 * Instance.to fill bindings, get reads both maps under the container's lock, and register drops
 * any cached instance when a key is bound again.
 */
package com.lanvitor.android.framework.ioc;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * The process-wide container. Bound types and concrete classes that are not bound are both
 * created on the first get and shared afterwards. get may be called again while a constructor
 * runs (a DAO gets the EventBus and GlobalParams while it is being built).
 */
public class IocContainer {

    private static final IocContainer share = new IocContainer();

    private Application application;
    private final Map<Class<?>, Instance> bindings = new HashMap<>();
    private final Map<Class<?>, Object> singletons = new HashMap<>();

    public static IocContainer getShare() {
        return share;
    }

    /**
     * Keeps the application as the context that getApplicationContext returns.
     */
    public void initApplication(Application application) {
        this.application = application;
    }

    public Context getApplicationContext() {
        return application;
    }

    /**
     * Starts a binding of clazz; finish it with .to(key).
     */
    public Instance bind(Class<?> clazz) {
        return new Instance(this, clazz);
    }

    synchronized void register(Class<?> key, Instance instance) {
        bindings.put(key, instance);
        // Removing the cached object makes the next get build the new binding instead of returning
        // the old instance.
        singletons.remove(key);
    }

    /**
     * The shared instance for clazz, created on the first call: from its binding, or from clazz
     * itself when it is a concrete class. An interface or abstract class with no binding gives
     * null.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T get(Class<T> clazz) {
        Object object = singletons.get(clazz);
        if (object == null) {
            Instance instance = bindings.get(clazz);
            Class<?> impl = instance != null ? instance.getInstanceClass() : clazz;
            if (impl.isInterface() || Modifier.isAbstract(impl.getModifiers())) {
                return null;
            }
            try {
                // Needs a no-argument constructor; the lock is reentrant, so the constructor may
                // call get on the same thread.
                object = impl.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("IocContainer cannot create " + impl.getName(), e);
            }
            // Cached under the requested key, not under the class built, so getting a bound class
            // directly gives a separate instance from getting its key.
            singletons.put(clazz, object);
        }
        return (T) object;
    }
}
