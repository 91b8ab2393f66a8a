/*
 * One static map shared by all callers, with string keys and arbitrary object values.
 */
package cn.org.bjca.signet.component.core.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 跨会话保留的结果（扫码结果 QR_SCAN_CODE），SessionCache.clearSession 不清除
 */
public class SharedCache {

    public static volatile Map<String, Object> resultMap = new HashMap<>();
}
