/*
 * Records which class the container builds for a key; to hands the binding to the container, which
 * builds the class only on the first get of that key.
 */
package com.lanvitor.android.framework.ioc;

/**
 * One binding of the container: the class to create and the key it is got by. Made by
 * IocContainer.bind(impl), then .to(key).scope(...).
 */
public class Instance {

    public enum InstanceScope {
        /** One shared instance per key. */
        SCOPE_SINGLETON
    }

    private final IocContainer container;
    private final Class<?> clazz;
    private InstanceScope scope = InstanceScope.SCOPE_SINGLETON;

    Instance(IocContainer container, Class<?> clazz) {
        this.container = container;
        this.clazz = clazz;
    }

    /**
     * Registers this binding under key. Nothing is created or checked here; the class is built on
     * the first get(key).
     */
    public Instance to(Class<?> key) {
        // Calling to again with another key registers the same class there too, and each key gets
        // its own instance.
        container.register(key, this);
        return this;
    }

    public Instance scope(InstanceScope scope) {
        this.scope = scope;
        return this;
    }

    Class<?> getInstanceClass() {
        return clazz;
    }
}
