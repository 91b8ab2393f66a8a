// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.outter.res;

/**
 * 容器配置：非对称算法 "RSA-1024" 或 "SM2-256"
 */
public class ContainerConfig {

	private String asymmAlg = "RSA-1024";

	public void setAsymmAlg(String asymmAlg, int keySpec) {
		this.asymmAlg = asymmAlg;
	}

	public boolean isSM2() {
		return asymmAlg != null && asymmAlg.startsWith("SM2");
	}
}
