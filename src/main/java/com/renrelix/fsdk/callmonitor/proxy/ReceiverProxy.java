/*
 * Implements a dynamic proxy for one interface. Each call is forwarded to the first receiver in
 * the shared set that implements that interface, matched on the receiver's class by method name
 * and parameter types. With no matching receiver, the call returns null.
 */
package com.renrelix.fsdk.callmonitor.proxy;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;

/**
 * 反射实现的代理，用于接收收到的回调
 *
 * 原理：最终的回调是在receiver中，从ReceiverRegistry中获取所有的回调receiver，遍历是否是需要的，最终实现回调的实现。
 */
public class ReceiverProxy implements InvocationHandler {
    Object proxy;
    private Class targetInterface;
    private Set<Object> receivers;

    public ReceiverProxy(Class targetInterface, Set<Object> receivers) {
        this.targetInterface = targetInterface;
        this.receivers = receivers;
        proxy = Proxy.newProxyInstance(this.targetInterface.getClassLoader(), new Class[]{this.targetInterface}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        for (Object receiver : receivers) {
            if(targetInterface.isInstance(receiver)){
                // Only the first match is called, so the set's iteration order decides which
                // receiver answers.
                result = receiver.getClass().getMethod(method.getName(), method.getParameterTypes()).invoke(receiver, args);
                break;
            }
        }

        return result;
    }
}
