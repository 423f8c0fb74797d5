/*
 * Keeps one process-wide set of registered receivers and hands out a cached dynamic proxy for each
 * interface type, which dispatches calls into that set. Every proxy shares the live set, so
 * receivers registered later are still found by proxies built earlier.
 */
package com.renrelix.fsdk.callmonitor.proxy;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receiver注册器，用于将接收广播的类进行注册
 *
 */
public class ReceiverRegistry {

    private Set<Object> receivers = new CopyOnWriteArraySet<>();
    private Map<Class<?>, ReceiverProxy> proxyCache = new ConcurrentHashMap<>();

    private static class InstanceHolder {
        private static ReceiverRegistry instance = new ReceiverRegistry();
    }

    public static ReceiverRegistry getInstance() {
        return InstanceHolder.instance;
    }

    public void register(Object receiver) {
        receivers.add(receiver);
    }

    public <T> T getProxy(Class<T> receiverType) throws Exception {
       // Only interfaces can be proxied, so a class is rejected with an exception before anything
       // is cached.
       if (!receiverType.isInterface()) {
            throw new Exception(String.format("receiverType must be a interface , %s is not a interface", receiverType.getName()));
        }
        ReceiverProxy receiverProxy = proxyCache.get(receiverType);
        // Two first calls racing here may each build a proxy, and the later put wins. Both proxies
        // dispatch into the same receiver set.
        if (receiverProxy == null) {
            receiverProxy = new ReceiverProxy(receiverType, receivers);
            proxyCache.put(receiverType, receiverProxy);
        }
        return (T) receiverProxy.proxy;
    }
}
