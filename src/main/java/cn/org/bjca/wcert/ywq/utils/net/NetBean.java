package cn.org.bjca.wcert.ywq.utils.net;

/**
 * 网络请求结果
 */
public class NetBean {
}
