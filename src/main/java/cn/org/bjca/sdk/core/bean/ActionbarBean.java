/*
 * A plain serializable holder of two int colours for the SDK page title bar, with getters and
 * setters only; each field is 0 until it is set.
 */
package cn.org.bjca.sdk.core.bean;

import java.io.Serializable;

/**
 * 自定义 SDK 页面的标题栏：背景色与标题文字颜色
 */
public class ActionbarBean implements Serializable {
    private int backgroundColor;
    private int titleColor;

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
