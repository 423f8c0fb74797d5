/*
 * Calls a method by name on an object through reflection, private ones included, and returns its
 * result.
 */
package com.renrelix.fsdk.callmonitor.helper;

import java.lang.reflect.Method;

public class Reflect {

    public static Object invokeMethod(Object object, String methodName , Class[] args, Object[] params) throws Exception {
        Class type = object.getClass();
        Object obj = null;
        try {
            // getDeclaredMethod finds only methods declared by the object's runtime class itself,
            // not inherited ones. A missing method, or a failure inside the called method,
            // propagates to the caller.
            Method method = type.getDeclaredMethod(methodName,args);
            method.setAccessible(true);
            obj = method.invoke(object,params);
        } catch (Exception ex) {
            throw ex;
        }
        return obj;
    }
}
