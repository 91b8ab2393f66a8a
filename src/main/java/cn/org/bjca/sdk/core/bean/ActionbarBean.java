package cn.org.bjca.sdk.core.bean;

import java.io.Serializable;

/**
 * 自定义 SDK 页面的标题栏
 */
public class ActionbarBean implements Serializable {
}
