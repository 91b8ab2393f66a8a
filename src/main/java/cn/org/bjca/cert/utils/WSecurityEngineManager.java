/*
 * Collects constants for the security engine and its device adaptors, along with thin static
 * wrappers around WSecurityEnginePackage for initialising, connecting and fetching the engine. The
 * engine reference is cached in the static constainer field. getKeyType picks a device adaptor by
 * probing the SynoWirelessImpl engine.
 */
package cn.org.bjca.cert.utils;

import android.content.Context;

import cn.org.bjca.wsecx.interfaces.ConnectionDevice;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.outter.IWSecurityEngine;
import cn.org.bjca.wsecx.outter.WSecurityEngineDeal;
import cn.org.bjca.wsecx.outter.WSecurityEnginePackage;

public class WSecurityEngineManager {
	
	/** USB唯一标识 */
	public static final String ACTION_USB_PERMISSION = "com.synochip.demo.BJCAWLK";
	
	/** ZFBLE */
	public static final String ZFSD = "ZfWirelessImpl";
	
	/** SOFT */
	public static final String SOFT = "SoftWirelessImpl";
	
	/**
	 * Same adaptor name that getKeyType returns as its fallback.
	 */
	public static final String SD = "TjsdAdaptorImpl";
	
	/** OTG OTG类型 */
	public static final String OTG = "SynoWirelessImpl";

	/** BLE -- LMWirelessImpl 蓝牙 */
	public static final String BLE = "LMWirelessImpl";

	/** BLE -- CcoreWirelessImpl 蓝牙 */
	public static final String GX_BLE = "CcoreWirelessImpl";

	/** 蓝盾蓝牙 */
	public static final String LM_BLE = "LMWirelessImpl";
	
	/** RSA */
	public static final String RSA = "RSA-1024";
	
	/** SM */
	public static final String SM2 = "SM2-256";
	
	/** SM */
	public static final String SM2_CARD_ID = "1.2.156.112562.2.1.1.23";

	/** UTF-8 */
	public static final String CHAR_SET = "UTF-8";

	/** CSS地址 */
	public static final String CSS_URL = "http://203.0.113.10:8888/CommonCertService"; 

	/** 默认CA证书编号 */
	public static final String CARD_ID = "1.2.86.11.7.8";

	/** 默认CA证书编号-XTX */
	public static final String SD_XTX_CARD_ID = "1.2.86.11.7.8";
	
	/**
	 * Holds the same value as CARD_ID and SD_XTX_CARD_ID.
	 */
	public static final String SD_POLICE_CARD_ID = "1.2.86.11.7.8";
	/** GBK */
	public static final String GBK_SET = "GBK";

	/** SUCCESS */
	public static final int SUCCESS = 0;

	/**
	 * FAILURE
	 */
	public static final int FAILURE = -1;

	/** PIN码 */
	public static final String PIN_CODE = "pincode";
	
	/** 内部字典状态-初始化引擎 */
	public static final int MESSAGE_INIT_IW_SECURITY_ENGINE =688129;
	
	/** 内部字典状态-获取系统信息 */
	public static final int MESSAGE_SECURITY_ENGINE_SYS_INFO = 688130;
	
	/** 密码最小长度 */
	public static final int MIN_PIN_LENGTH = 6;
	
	/** 密码最大长度 */
	public static final int MAX_PIN_LENGTH = 16;
	
	/** SD卡路径 */
	public static final String STORE_SD_PATH = "/storage/sdcard1";
	
	/** 模拟器本地路径为空时的传输证书名称 */
	public static String PIC_NAME = "ESEAL";
	public static final String ALG = "ALG";
	public static final String AUTH_IP = "http://192.168.126.18:8888";
	/** DSVS服务器地址 */
	public static final String AUTH_URL = "http://192.168.126.18:8888/DSVSServlet/DSVSServe";
	
	public static String ParamSave = "modepara";
	
	/**
	 * Set by getWSecurityEngine on every call and cleared by reload; null until the first fetch.
	 */
	public static IWSecurityEngine constainer = null;

	
	public static int init(Context ctx, String className, boolean isTry) throws WSecurityEngineException
	{
		return WSecurityEnginePackage.init(ctx, className, isTry);
	}
	
	public static int connect(ConnectionDevice dev, boolean tryLock) throws WSecurityEngineException
	{
		return WSecurityEnginePackage.connect(dev, tryLock);
	}

	public static IWSecurityEngine getWSecurityEngine()
	{
		// Fetches from WSecurityEnginePackage on each call, so the field only mirrors the last
		// result.
		constainer = WSecurityEnginePackage.getConstainer();
		
		
		return constainer;
	}
	
	public static void reload()
	{
		// Clears only the cached reference; the next getWSecurityEngine call fetches it again.
		constainer = null;
	}

    /**
     * Asks the SynoWirelessImpl engine to set up its environment for this Context. A setEnv result
     * of 1 selects that adaptor, and any other result or an exception falls back to
     * TjsdAdaptorImpl.
     */
    public static String getKeyType(Context context)
            throws WSecurityEngineException {
        String strKeyType = SYNOTYPE;
        IWSecurityEngine wSecurityEngine = WSecurityEngineDeal
                .getInstance(strKeyType);
        int envResult = 0;
        try {
            envResult = wSecurityEngine.setEnv(context);
            if (envResult == 1) {
                return strKeyType;
            }
        } catch (Exception e) {

        }

        return TJSDTYPE;
    }
	

/**
 * Holds the same value as OTG, and TJSDTYPE the same as SD.
 */
private static final String SYNOTYPE = "SynoWirelessImpl";

private static final String TJSDTYPE = "TjsdAdaptorImpl";

}
