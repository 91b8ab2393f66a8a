package cn.org.bjca.wsecx.outter;

/**
 * 证书容器操作接口
 */
public interface WSecXCertContainerInterface {
}
