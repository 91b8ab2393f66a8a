// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.outter;

/**
 * 证书容器操作接口
 */
public interface WSecXCertContainerInterface {
}
