package com.draterex.webclient;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

/**
 * Dispatches a call described by an object type, a method name, a callback id
 * and its arguments.
 */
interface MethodInvoker {
    /**
     * Callers must handle reflection errors; InvocationTargetException wraps whatever the invoked
     * method itself threw.
     */
    void invoke(String objectType, String methodName, int callBackId, ArrayList<Object> args)
            throws IllegalAccessException,
            NoSuchFieldException,
            NoSuchMethodException,
            InvocationTargetException;
}
