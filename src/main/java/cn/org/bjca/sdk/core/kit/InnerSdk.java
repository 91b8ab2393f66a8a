/*
 * Gives app-side code the InnerInterface view of the SDK by casting BJCASDK's single instance.
 */
package cn.org.bjca.sdk.core.kit;

import cn.org.bjca.sdk.core.v3.inner.InnerInterface;

/**
 * The app's own entry into the SDK: the same object that BJCASDK.getInstance returns.
 */
public class InnerSdk {
    public static InnerInterface get() {
        return (InnerInterface) BJCASDK.getInstance();
    }
}
