// Stand-in for React Native (com.facebook.react), whose JS engine and bridge cannot run on a JVM.
package com.facebook.react.bridge;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/** Invokes a native module's @ReactMethod by name with arguments as JS gave them, as the bridge does. */
public class JavaModuleWrapper {

    /** JS arguments are JSON values (maps, lists, strings, numbers, booleans, null); a trailing Promise is supplied. */
    public static void invoke(NativeModule module, String methodName, List<Object> jsArgs, Promise promise) {
        // The first @ReactMethod with that name is called, on the caller's thread; React Native
        // instead invokes by method index on its native modules thread.
        for (Method method : module.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] args = new Object[types.length];
            int js = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    args[i] = promise;
                } else {
                    // Surplus JS arguments are ignored here, while React Native rejects any
                    // argument count other than the expected one.
                    if (js >= jsArgs.size()) {
                        throw new IllegalArgumentException(module.getName() + "." + methodName + " got "
                                + jsArgs.size() + " arguments, expected more");
                    }
                    args[i] = convert(jsArgs.get(js++), types[i]);
                }
            }
            try {
                method.invoke(module, args);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                        : new RuntimeException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return;
        }
        throw new IllegalArgumentException("no @ReactMethod " + methodName + " in " + module.getName());
    }

    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == long.class || type == Long.class) return n.longValue();
        }
        if ((type == ReadableMap.class || type == ReadableArray.class) && value != null) {
            return Arguments.fromJava(value);
        }
        return value;
    }
}
