// Stand-in for React Native (com.facebook.react), whose JS engine and bridge cannot run on a JVM.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    /**
     * This is the only reject here; React Native's Promise also has reject overloads that take a
     * Throwable.
     */
    void reject(String code, String message);
}
