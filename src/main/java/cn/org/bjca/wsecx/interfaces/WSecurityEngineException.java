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
