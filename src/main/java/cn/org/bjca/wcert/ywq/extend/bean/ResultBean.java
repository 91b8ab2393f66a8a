package cn.org.bjca.wcert.ywq.extend.bean;

/**
 * 服务端返回结果：status、message，check() 为 status 为 "0"
 */
public class ResultBean extends SignResultBean {
}
