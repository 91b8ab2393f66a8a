// Stand-in for React Native (com.facebook.react), whose JS engine and bridge cannot run on a JVM.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    String getString(int index);

    java.util.ArrayList<Object> toArrayList();
}
