// Stand-in for the wsecx security middleware that CAUtil wraps (a separate product with native libraries, not served here): its engine over BouncyCastle.
package cn.org.bjca.wsecx.interfaces;

/**
 * 中间件异常：错误号与说明
 */
public class WSecurityEngineException extends RuntimeException {

	private final int errorID;

	public WSecurityEngineException(int errorID, String message) {
		super(message);
		this.errorID = errorID;
	}

	public int getErrorID() {
		return errorID;
	}
}
