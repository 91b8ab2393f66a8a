/*
 * Lazily creates one shared GlobalValue; getIntance is synchronized, so concurrent first calls
 * still create only one instance.
 */
package cn.org.bjca.wcert.ywq.value;

/**
 * 全局变量
 */
public class GlobalValue {

    private static GlobalValue instance = null;

    private GlobalValue() {
    }

    public static synchronized GlobalValue getIntance() {
        if (instance == null) {
            instance = new GlobalValue();
        }
        return instance;
    }
}
