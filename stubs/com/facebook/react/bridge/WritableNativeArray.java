// Stand-in for React Native (com.facebook.react), whose JS engine and bridge cannot run on a JVM.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

/** An array kept in Java. */
public class WritableNativeArray implements WritableArray {
    private final List<Object> mValues = new ArrayList<>();

    @Override
    public int size() {
        return mValues.size();
    }

    @Override
    public String getString(int index) {
        return (String) mValues.get(index);
    }

    @Override
    public void pushString(String value) {
        mValues.add(value);
    }

    @Override
    public void pushNull() {
        mValues.add(null);
    }

    @Override
    public void pushArray(WritableArray array) {
        mValues.add(array);
    }

    /** Pushes a value as JS gave it. */
    public void pushValue(Object value) {
        mValues.add(value);
    }

    @Override
    public ArrayList<Object> toArrayList() {
        ArrayList<Object> list = new ArrayList<>();
        for (Object value : mValues) {
            // Numbers stay as they were pushed, whereas React Native's toArrayList gives every
            // number as a Double.
            list.add(Arguments.toJava(value));
        }
        return list;
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
