/*
 * Wraps a security middleware engine behind one shared singleton that every screen reaches through
 * getInstance. init or initUtil must run first: they store the context, factory ID and algorithm,
 * start WSecurityEngineManager, set the asymmetric algorithm and cache four middleware interfaces
 * (app, data, container, PIN). Most signing, encryption and certificate methods check the cached
 * app interface and then delegate to it. Bluetooth discovery runs in BlueScanTask, shows a chooser
 * dialog and reports the connection result to the context as an IUserLoginAuth. For one wireless
 * factory ID, KeyPushPopTask's USB receivers post messages to KeyHandler, which reinitializes and
 * passes the subject name to the context as an IOTGDevice.
 */
package cn.org.bjca.cert.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.org.bjca.wsecx.core.asn1.x509.X509Name;
import cn.org.bjca.wsecx.interfaces.BluetoothKeyListener;
import cn.org.bjca.wsecx.interfaces.ConnectionDevice;
import cn.org.bjca.wsecx.interfaces.WSecurityEngineException;
import cn.org.bjca.wsecx.interfaces.app.IOTGDevice;
import cn.org.bjca.wsecx.outter.IWSecurityEngine;
import cn.org.bjca.wsecx.outter.WSecXAppInterface;
import cn.org.bjca.wsecx.outter.WSecXCertContainerInterface;
import cn.org.bjca.wsecx.outter.WSecXDataInterface;
import cn.org.bjca.wsecx.outter.WSecXDevicePinInterface;
import cn.org.bjca.wsecx.outter.WSecurityEnginePackage;
import cn.org.bjca.wsecx.outter.encoder.Base64;
import cn.org.bjca.wsecx.outter.res.ContainerConfig;
import cn.org.bjca.wsecx.outter.util.X509Cert;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 中间件交互工具类
 */
public class CAUtil implements ILoginThread{
	/**
	 * Created eagerly. All fields below live on this one instance, so an initUtil call from one
	 * screen replaces the context, factory ID and cached interfaces seen by every other caller.
	 */
	private static CAUtil caUtil = new CAUtil();
	public static final Runnable RunReqDSVS = null;
	// 服务器产生的唯一随机数信息！
	public static String oriRandom = null;
	// 客户端签收的签名值信息！
	public static String signValue = null;
	// 客户端签名证书值信息！
	public static String certValue = null;
	// 连接的设备信息
	public static ConnectionDevice connectionDevice = null;

	/**
	 * 默认印章图片（GIF，BASE64）
	 */
	private static String DEFAULT_BASE64 = "R0lGODlhVAA8AMQAAP//////AP8A//8AAAD//wD/AAAA/wAAABYWFx0dHllZW2hoaqGho5GRk4ODhbCwsnh4efDw8ePj5MrKy729vk5PUBARES4vLz4/P0VGRtbX1zc3NygoKCMjIwoKCv///yH5BAEAAB8ALAAAAABUADwAAAX/4CeOX3RNZKqubOu+cEtZaGzfeJ42nkRGAJ1wqIMcIqLHxaMgOp8tiKWEsWA2TahWC+lUPAjKw+LbmomRTAcCiHQY5zi0spDbh4xN8G6OOOA4EhllfFoaCRYWDzgKi4VaEwkLEh4QNw4OLBMVjh8SCzWPKhoWmZSZMRQLex8KG0gfFBcWSBEKHVmiJBKSIjMUMREVhBMeCZZJPX4PCJ1bAKwrAB0dIw2KMRDOC1jIHw4efhoKCTgPqy8OCLArXxojGRy0Lw3eHwAI3IQVFwwUEaUuIQjnYoIFD+9YVMhFKQPCBhgApRjH7gMDBAgkfuCwoc4CDjcaJLhQwQWACx/t/7kQWSEDxiUJRwCoEEoEh2O7PPT4gKCBDQr5aLhwgKHVThgdNvC7AECDB40fIKAawcBCLhEXfTqYB8MgBDouTKAoBnUFMwfUmvCIGatCNAAJQKZQIwJnjAsblERTUU8EJZ8vMGBIiutDB7kiImxgC2ADthQT3l2s6EIDhQ0YOFAglGKSXw9TWczIOFgBWRIK7Cm+kBTYigtZJDRgsDcFhAZjEpUBICHIBG8RKr3o0PNDAwSuELDSO0KCUg4QNoBWMcPHxURFNVmakeDBngXCHXQCMD1KAlTBNyQALKJf8w4OKpQz/nhEhQ0Wi88oK0IDkMwd7IFWBhd8sAA7wdWhif9VJCTg2EAZTMBABiNE4kBw3mTAVQmKTIBBQsGVxIJiHGCQQBAMXBDBAglIoJpw0jiYAgI0PADBBRdkAMhWPkFwlCflfbNOBTExMFILGQjGgU8TdPCOfA+wB6SUJLjE2UXZAdRABxJMMMsiAIloX2GGQcBAJ5/Ew0KSDsTFgGKuuQKBa5/xt4AFdH7gFJkXFHUBjRXAAg5bQE4BlI0kNAARfiqQE4GDHDiQwVQtDZJTWeo4AwAHF0DXSgJISMAAWwhQ2ChCGWwwqkwZaJCPCj7KxgE3sJGwADUpRHAAVDMoOIKjHjTAImckVFXTCBE8QMltiSpAHlTqwNEMgRxEA0H/AtX88NRE3iVKAyU3EdugqSwwsKQzNI0BS5cKIJBJmx9omOcHY2TX3LYuHKqnB0KV2y8LOTbAzmXxFohVInA8CkcCHhzLC1ROOaNCBK9GlVEKbSRmgZgrOCUVahDoKmUEsNz4wRUIqQBNCpTMmwI/Ihz3rzUSKNYBZSk4sKREbkhQgXIsJMDAAhiAh/MKBolL1TwPJOAOdYNdoDQJVzhAiAYc/OyyL8gFiEHKMFAAtgoSFMeMP2PvokFtGCPn6771UWfMOwo0HIO6ABfFjCUPpJ2DQQqE5snRP8CiwYExKGCwCltFcBEyfROKgwOwHcsHA5bfI/RFvkZOhCt66JIvegKz2OP5EBuQJHpYEGAwr0GZ20AclavHAPsQ+PhdOwxObW3DAlftHoMEMwv/CCmxGy8H8srrUrbkzcvxfPSPTJM89VtcAD32ZnBwPfdPRAj+HQr4Pv4TjZwvxwISqw+Fme6fwQB/8ePRfv1DPEA//jloQDv/OpDAvEIAADs=";

	/**
	 * 印章文件名称
	 */
	private static String PIC_NAME = "ESEAL";

	/**
	 * Set only by initUtil. The SharedPreferences methods read it, the Bluetooth dialog casts it
	 * to IUserLoginAuth, and KeyHandler and the receivers show toasts on it, so all of them depend
	 * on initUtil having run.
	 */
	private Context mContext;

	/**
	 * Read with equals() in logout and signStamp, so those methods need init to have stored a
	 * non-null value.
	 */
	public String factoryID;
	public String alg;

	/**
	 * 当前的容器
	 */
	private final String CONTAINER_CUR_INKEY = "BJCAENVSN";

	/**
	 * 所有的蓝牙设备
	 */
	private String[] diviceNames = null;

	/**
	 *接口为中间件St动态链接库提供:数据存储接口
	 */
	private WSecXDataInterface wSecXDataInterface = null;

	/**
	 *接口为中间件St动态链接库提供:APP所需业务接口
	 */
	private WSecXAppInterface wSecxAppInterface = null;

	/**
	 *接口为中间件St动态链接库提供:证书容器操作接口
	 */
	private WSecXCertContainerInterface wSecxContainerInterface = null;

	/**
	 *接口为中间件St动态链接库提供:设备PIN码管理接口
	 */
	private WSecXDevicePinInterface wSecXDevicePinInterface = null;

	/**
	 * Created only by init for the wireless factory ID, before the receivers that post to it are
	 * registered.
	 */
	private  Handler mHandler = null;

	/**
	 * Holds the USB receivers registered by init; logout unregisters them through this field for
	 * the same factory ID.
	 */
	public KeyPushPopTask kppt = null;

	private CAUtil(){
	}

	/**
	 * 转换原始唯一ID：截取末31位，若其第3位为"2"，
	 * 则去掉该位，将前两位与其后的部分拼接；否则返回null
	 * @return
	 */
	private static String getChangeUniqueId(String originalUniqueId){

		// getUniqueIdNoHash gets null back here, and also for any input too short or without the
		// marker.
		if(originalUniqueId == null){
			return null;
		}
		int iLength = originalUniqueId.length();
		if(iLength < 31){
			return null;
		}
		// Only the last 31 characters are kept. For a 35-character input, the first 4 characters
		// are dropped.
		String s31 = originalUniqueId.substring(iLength - 31);
		// Worked case: a tail of "10" + "2" + 28 more characters has "2" at index 2, so the result
		// is "10" followed by those 28 characters, 30 in all.
		String marker = s31.substring(2,3);
		if(!"2".equals(marker)){
			return null;
		}
		return s31.substring(0,2) + s31.substring(3);
	}

	/**
	 * 得到中间件操作的统一句柄！
	 * @return CAUtil
	 */
	public static CAUtil getInstance() {
		return caUtil;
	}


	/**
	 * 获取图片数据
	 * @return
	 */
	private String getOTGPic() {
		// Reads the entry stored under PIC_NAME through the cached data interface. A missing entry
		// gives null, and signStamp turns that into a "no picture" error.
		byte[] data = wSecXDataInterface.readData(PIC_NAME);
		if (data != null) {
			return Base64.encode(data);
		} else {
			return null;
		}
	}

	/**
	 * Each getter asks the engine afresh. If one throws, the fields assigned before it keep their
	 * new values and the rest keep their old ones. initUtil wraps that exception.
	 */
	private void initInterface(){
		wSecxAppInterface = getWSecXAppInterface();
		wSecXDataInterface = getWSecXDataInterface();
		wSecxContainerInterface = getWSecXCertContainerInterface();
		wSecXDevicePinInterface = getWSecXDevicePinInterface();
	}



	/**
	 * 写入系统日志
	 * @param title
	 */
	public void SysLog(String title) {
		// The title becomes the log tag and the current time becomes the message.
		Log.e(title, getSysTime());
	}



	/**
	 * 清除绑定信息标识符
	 * @throws WSecurityEngineException
	 */
	public void clearBinderInfo() throws WSecurityEngineException {
		// Needs mContext from initUtil. Writing the "##" sentinel makes isBinderDevice report no
		// binding.
		SharedPreferences sp = mContext.getSharedPreferences("bjcaInfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("bjcaInfo", "##");
		// commit() writes synchronously, so a later isBinderDevice call sees the sentinel.
		ed.commit();
	}

	/**
	 * 清除log文件
	 * @param context
	 */
	public void clearLog(Context context) {
		// Deletes the same file that writeLog appends to, and only when external storage is
		// mounted.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File sdCardDir = Environment.getExternalStorageDirectory();
			File s = new File(sdCardDir + "/wsecxSys.log");
			try {
				if (s.exists()) {
					// If the file exists but cannot be deleted, no toast is shown.
					if(s.delete()){
						Toast.makeText(context, "数据清除成功！", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(context, "数据文件不存在！", Toast.LENGTH_LONG).show();
				}
			} catch (Exception e){
				e.printStackTrace();
				Toast.makeText(context, "error:"+e.getMessage(), Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(context, "SDCard不可用,请检查SDCard是否插好！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * P7加密数字信封
	 */
	public String encodeP7Data(byte[] data,String receiverCert) throws WSecurityEngineException{
		// All three argument checks use error code 1040, so callers can tell them apart only by
		// the message.
		if (wSecxAppInterface == null){
			throw new WSecurityEngineException(1040, "中间件APP接口为NULL！");
		}
		if (data == null){
			throw new WSecurityEngineException(1040, "P7加密数字信封数据为NULL！");
		}
		if (receiverCert == null){
			throw new WSecurityEngineException(1040, "P7加密数字信封base64证书为NULL！");
		}
		return wSecxAppInterface.encodeP7EnvelopedData(data, receiverCert);
	}

	/**
	 * 扫描蓝牙
	 * @throws WSecurityEngineException
	 */
	public void findDevices(final Context context) {
		//查找蓝牙设备
		BlueScanTask blueScanTask = new BlueScanTask(context);
		// The scan runs off the main thread. onPostExecute then builds and shows the chooser
		// dialog.
		blueScanTask.execute();
	}

	/**
	 * Discovers devices in the background and writes their connection IDs into the outer
	 * diviceNames field.
	 */
	private class BlueScanTask extends AsyncTask<Void, Void, String[]> {

		Context context;

		public BlueScanTask(Context context) {
			this.context = context;
		}

		@Override
		protected String[] doInBackground(Void... params) {
			List<ConnectionDevice> devices = WSecurityEnginePackage
					.findDevices();
			if (devices != null && devices.size() > 0) {
				// The array is replaced only when at least one device is found. An empty scan
				// returns the previous scan's array, or null if no scan has found anything yet.
				diviceNames = new String[devices.size()];
				for (int i = 0; i < devices.size(); i++) {
					ConnectionDevice device = devices.get(i);
					// Each connection ID is both the dialog label and the ID later passed to
					// ConnectionDevice.
					diviceNames[i] = device.getConnectionID();
				}
			}
			return diviceNames;
		}

		@Override
		protected void onPostExecute(String[] result) {
			super.onPostExecute(result);
			// Runs on the UI thread and passes factoryID as it is when the scan finishes, not when
			// it started.
			AlertDialog.Builder builder = getDialogBle(context, factoryID, result, CAUtil.this);
			builder.create().show();
		}

	}

	/**
	 * 获取随机数
	 * @param size
	 * @return
	 * @throws WSecurityEngineException
	 */
	public byte[] genRandom(int size) throws WSecurityEngineException {
		// Unlike the other wrappers there is no guard here, so this needs initUtil to have cached
		// the app interface.
		return wSecxAppInterface.genRandom(size);
	}

	/**
	 * 获取唯一ID
	 * 
	 * @param algType
	 * @param oid
	 * @return
	 */
	public String genUniqueId(String algType, String oid) {

		// Stays empty when the middleware fails or the extension is absent.
		String uniqueId = "";
		try {
			IWSecurityEngine engine;
			// Looks the engine up again instead of using the cached data interface.
			engine = WSecurityEngineManager.getWSecurityEngine();
			WSecXDataInterface binder = engine.loadWSecXDataInterface();

			// Reads the current container name stored under CONTAINER_CUR_INKEY.
			byte[] containerBytes = binder.readData(CONTAINER_CUR_INKEY);
			// The stored container name is decoded with the platform default charset. With none
			// stored, getCert is asked with a null container, as in getCertDefault.
			String container = containerBytes != null ? new String(containerBytes) : null;
			// Flag 2 selects the signing certificate, as in getCert.
			String cert = getWSecXAppInterface().getCert(container, 2);
			byte[] uniqueIdByte;

			// An explicit oid wins. algType is used only when oid is null: "RSA-1024" or
			// "RSA-2048" picks the first fixed extension OID, and any other value picks the
			// second.
			if (oid != null) {
				uniqueIdByte = getWSecXAppInterface().getExtCertInfo(cert, oid);
			} else if (algType != null) {
				if (algType.equals("RSA-1024") || algType.equals("RSA-2048")) {
					uniqueIdByte = getWSecXAppInterface().getExtCertInfo(cert,"1.2.86.11.7.8");
				} else {
					uniqueIdByte = getWSecXAppInterface().getExtCertInfo(cert,"1.2.156.112562.2.1.1.23");
				}
			} else {
				// This is caught just below, so with both arguments null the method returns "".
				throw new WSecurityEngineException(-1, "算法输入为null!");
			}

			if (uniqueIdByte != null) {
				// The extension bytes are decoded with the platform default charset.
				uniqueId = new String(uniqueIdByte);
			}

		} catch (WSecurityEngineException e) {
			// On a middleware failure the ID stays empty, which getChangeUniqueId turns into null.
			e.printStackTrace();
		}

		return uniqueId;
	}

	/**
	 * 获取绑定设备信息
	 * @return
	 */
	public ConnectionDevice getBinderDevice(){
		return WSecurityEnginePackage.getBinderDevice();
	}

	/**
	 * 获取证书
	 * @param container 容器数据
	 * @param flag  1权限证书  2签名证书
	 * @return
	 * @throws WSecurityEngineException
	 */
	public String getCert(String container, int flag) throws WSecurityEngineException {

		if (wSecxAppInterface == null){
			throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
		}
		// Only 1 and 2 reach the middleware. Any other flag fails with code 1002 before any device
		// access.
		if (flag != 1 && flag != 2){
			throw new WSecurityEngineException(1002, "keyType非法");
		}
		return wSecxAppInterface.getCert(container, flag);
	}

	/**
	 * 获取默认的证书信息  相当于获取当前key证书信息
	 * @param container
	 * @return
	 */
	public String getCertDefault(String container) {

		String cert = null;
		try {
			// The argument is a storage key, not a container name. The value stored under it
			// becomes the container, and a missing or empty value gives null, meaning the current
			// container.
			byte[] b = getWSecXDataInterface().readData(container);
			if (b != null && b.length > 0) {
				cert = new String(b);
			}
			cert = getCert(cert, 2); //默认为签名证书
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cert;
	}

	/**
	 * 获取证书信息
	 * 
	 * @param cert
	 *            证书
	 * @param infoType
	 *            信息类型
	 * @throws WSecurityEngineException
	 */
	public String getCertInfo(String cert, int infoType) throws WSecurityEngineException {
		if (wSecxAppInterface == null) {
			throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
		}
		// The middleware's result is cast to String, so an info type that yields another type
		// fails with ClassCastException.
		return (String) wSecxAppInterface.getCertInfo(cert, infoType);
	}

	public String getDeviceId() {

		String deviceId = "";
		try {
			IWSecurityEngine engine = getWSecurityEngine();
			// On a WSecurityEngineException the empty catch leaves the empty default in place.
			deviceId = engine.getDeviceInfo(3);
		} catch (WSecurityEngineException e) {

		}
		return deviceId;
	}

	/**
	 * 获取蓝牙列表
	 * 创建dialog
	 * @param context
	 */

	public AlertDialog.Builder getDialogBle(final Context context, final String factoryID,
			final String[] items, final CAUtil caUtil) {

		// Only the builder is returned. BlueScanTask creates and shows the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		/**
		 * 弹出蓝牙设备列表 选择连接
		 */
		builder.setTitle("蓝牙列表").setIcon(android.R.drawable.ic_dialog_info)
				.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						//连接
						String cur = items[which];
						DSVSEntity entity = new DSVSEntity();
						try {
							// The tapped connection ID is passed as both the second and third
							// constructor arguments.
							ConnectionDevice connectionDevice = new ConnectionDevice(factoryID, cur, cur);
							Log.e("connect", "connect param===||" + cur);
							long start = System.currentTimeMillis();
							// The call blocks the UI thread while it runs; the timing is logged
							// just below.
							int bindStatus = WSecurityEngineManager.connect(connectionDevice, true);
							long end = System.currentTimeMillis();
							Log.e("connect", "connect click===" + (end - start));
							// Only status 1 counts as bound. Any other value is reported as a
							// failed binding, with that message in place of the user name.
							if (bindStatus == 1) {//绑定
								// Kept in the static field so other code can reach the connected
								// device.
								CAUtil.connectionDevice = connectionDevice;
								String container = null;// 已连接key的当前容器
								// Needs the app interface cached by initUtil; if it is missing,
								// the catch below reports "no certificate".
								String name = getSubjectName(container, 2);
								entity.setUserName(name);
								entity.setDeviceID(cur);
								((IUserLoginAuth) mContext).connect(entity);
							} else {
								entity.setUserName("蓝牙设备绑定失败，请重连！");
								entity.setDeviceID(cur);
								((IUserLoginAuth) mContext).connect(entity);
							}
						} catch (Exception e) {
							//没有发现证书
							Log.e("Connect===========", e.getMessage());
							// Any exception, including a failed connect or a failed subject
							// lookup, is reported to the context as a missing certificate. Every
							// branch needs mContext to implement IUserLoginAuth.
							entity.setUserName("没有发现证书！");
							entity.setDeviceID(cur);
							((IUserLoginAuth) mContext).connect(entity);
							e.printStackTrace();
						}
						// The dialog closes after every outcome, successful or not.
						dialog.dismiss();
					}
				}).setNegativeButton("取消", null);
		return builder;
	}

	/**
	 * 证书状态错误码说明
	 */
	public String getStatus(String errCode) {
		String str = "";
		if (errCode != null && !errCode.equals("")) {
			// Text that is not a number throws NumberFormatException to the caller. Numbers
			// outside -1 to -7 fall to the default and return "". For example, "-3" gives the
			// third message.
			switch (Integer.valueOf(errCode)) {
			case -1:
				str = "不是所信任的根";
				break;
			case -2:
				str = "证书超过有效期";
				break;
			case -3:
				str = "证书已作废";
				break;
			case -4:
				str = "已加入黑名单";
				break;
			case -5:
				str = "证书未生效";
				break;
			case -6:
				str = "验证签名失败";
				break;
			case -7:
				str = "证书不存在";
				break;
			default:
				break;
			}
		} else {
			str = "errCode为空";
		}
		return str;
	}

	/**
	 * 获取证书DN
	 * @param cert  base64
	 * @return
	 */
	public String getSubjectDN(String cert){
		if(cert == null || "".equals(cert)){
			return "";
		}
		// Parses the Base64 certificate, then rebuilds an X509Name from the subject's string form
		// and returns that form.
		X509Name subject = X509Cert.x509CertStructure(cert).getSubject();
		return new X509Name(true, subject.toString()).toString();
	}

	/**
	 * 获取用户名称
	 * @param container
	 * @param certtype 证书类型 1加密证书 2签名证书
	 * @return
	 * @throws WSecurityEngineException 
	 */
	public String getSubjectName(String container, int certtype) throws WSecurityEngineException {
		if (wSecxAppInterface == null) {
			throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
		}
		if (certtype != 1 && certtype != 2) {
			throw new WSecurityEngineException(1002, "keyType非法");
		}

		// Queries the container list before reading the certificate, as initUtil and KeyHandler
		// also do.
		WSecurityEngineManager.getWSecurityEngine().getContainerList();
		String cert = getWSecXAppInterface().getCert(container,
                certtype);
		// Info type 17 is read from the certificate of the chosen container and cast to String.
		return (String) wSecxAppInterface.getCertInfo(cert, 17);
	}

	/**
	 * 获取用户名称
	 * @param container  容器
	 * @return
	 */
	public String getSubjectNameDefault(String container){

		String name = null;
		try {
			// Like getCertDefault, the argument is a storage key whose stored value names the
			// container. Any failure is printed and null is returned.
			byte[] b = getInstance().getWSecXDataInterface().readData(container);
			String containerName = null;
			if(b != null && b.length > 0){
				containerName = new String(b);
			}
			name = getSubjectName(containerName, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * 获取当前系统时间
	 * @return
	 */
	public String getSysTime() {
		// A new formatter is built on each call. The trailing space in the pattern shows up in
		// writeLog lines before " : ".
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss ");
		Date curDate = new Date(System.currentTimeMillis());// 当前系统时间
		return formatter.format(curDate);
	}

	/**
	 * 获取不用哈希算法的唯一ID
	 */
	public String getUniqueIdNoHash(String algType, String oid) {

		// An empty result from genUniqueId comes out as null here.
		String uniqueId = genUniqueId(algType, oid);
		return getChangeUniqueId(uniqueId);
	}

	/**
	 * 接口为中间件St动态链接库提供:APP所需业务接口
	 * @return WSecXAppInterface
	 * @throws WSecurityEngineException
	 */
	public WSecXAppInterface getWSecXAppInterface()
			throws WSecurityEngineException {
		// None of the four getters caches its result; each fetches the engine through
		// WSecurityEngineManager on every call.
		return getWSecurityEngine().loadWSecXAppInterface();
	}

	/**
	 * 接口为中间件St动态链接库提供:证书容器操作接口对象
	 * @return WSecXCertContainerInterface
	 * @throws WSecurityEngineException
	 */
	public WSecXCertContainerInterface getWSecXCertContainerInterface()
			throws WSecurityEngineException {
		return getWSecurityEngine().loadWSecXCertContainerInterface();
	}

	/**
	 * 接口为中间件St动态链接库提供:数据存储接口
	 * @return WSecXDataInterface
	 * @throws WSecurityEngineException
	 */
	public WSecXDataInterface getWSecXDataInterface()
			throws WSecurityEngineException {
		return getWSecurityEngine().loadWSecXDataInterface();
	}

	/**
	 * 接口为中间件St动态链接库提供:设备PIN码管理接口
	 * @return WSecXDevicePinInterface
	 * @throws WSecurityEngineException
	 */
	public WSecXDevicePinInterface getWSecXDevicePinInterface()
			throws WSecurityEngineException {
		return getWSecurityEngine().loadWSecXDevicePinInterface();
	}

	/**
	 * 得到中间件操作的统一句柄！
	 * @return WSecurityEngine
	 * @throws WSecurityEngineException
	 */
	public IWSecurityEngine getWSecurityEngine()
			throws WSecurityEngineException {
		return WSecurityEngineManager.getWSecurityEngine();
	}

	/**
	 * @param context  上下文
	 * @param factoryID  设备类别
	 * @param alg  key证书算法标识符
	 * @param isBLE  是否蓝牙
	 */
	public void init(Context context, String factoryID, String alg, boolean isBLE) throws WSecurityEngineException {
		// initUtil must finish first, because the handler and receivers set up below rely on
		// mContext, factoryID and alg being stored.
		SysLog("中间件初始化开始");
		// 初始化
		initUtil(context, factoryID, alg, isBLE);
		// Only this factory ID gets USB key tracking. The inner checks repeat the same test.
		if("SynoWirelessImpl".equals(factoryID)){
			if (factoryID.equals("SynoWirelessImpl")) {
				// Created before the receivers are registered, because they call
				// mHandler.obtainMessage as soon as a broadcast arrives.
				mHandler = new KeyHandler();
			}
			if (factoryID.equals("SynoWirelessImpl")) {
				kppt = new KeyPushPopTask();
				// Registers both USB receivers on the context passed to init.
				kppt.initEvents(context);
			}
			try {
				// Resets any saved binding, so isBinderDevice reports false until the "bjcaInfo"
				// entry is written again.
				clearBinderInfo();
			} catch (WSecurityEngineException e) {
				e.printStackTrace();
			}
		}
		SysLog("中间件初始化结束");
	}

	/**
	 * 全局的签名算法设置
	 * @param algType
	 */
	public void initAlgorithm(String algType){
		IWSecurityEngine engine;
		try {
			engine = getWSecurityEngine();
			ContainerConfig config = engine.getContainerConfig();
			// If this fails, the error is only logged and the engine keeps its previous
			// configuration.
			config.setAsymmAlg(algType, 1);
			engine.setContainerConfig(config);
		} catch (WSecurityEngineException e) {
			Log.e("initAlgorithm error==", e.getMessage());
		}
	}

	/**
	 * 初始化
	 * @param context  上下文
	 * @param factoryID  设备类别
	 * @param alg  key证书算法标识符
	 * @param isBLE  是否蓝牙
	 */
	public void initUtil(Context context, String factoryID, String alg, boolean isBLE) {
		try {
			// The fields are assigned before the null check, so a null context still overwrites
			// factoryID and alg and clears mContext.
			this.factoryID = factoryID;
			this.alg = alg;
			this.mContext = context;
			if(this.mContext == null){
				Log.i("Input Item=","输入参数为空");
				// Returns without touching the engine or the cached interfaces, which keep their
				// earlier values.
				return;
			}
			try {
				// A failure here is only printed. initAlgorithm and initInterface still run, and
				// initInterface's failure is what gets wrapped below.
				WSecurityEngineManager.init(context, factoryID, isBLE);
				WSecurityEngineManager.getWSecurityEngine().getContainerList();
			} catch (WSecurityEngineException e) {
				e.printStackTrace();
			}

			/**
			 * 全局的算法设置
			 */
			initAlgorithm(alg);

			initInterface();
		} catch (WSecurityEngineException e) {
			// Keeps the original error ID but replaces the message.
			throw new WSecurityEngineException(e.getErrorID(), "初始化异常，请点击确认KEY正常连接");
		}
	}

	/**
	 * 判断是否绑定设备
	 * @return
	 * @throws WSecurityEngineException
	 */
	public boolean isBinderDevice() throws WSecurityEngineException {
		SharedPreferences sp = mContext.getSharedPreferences("bjcaInfo", Context.MODE_PRIVATE);
		// A missing entry falls back to "##", the same sentinel clearBinderInfo writes, so both
		// mean not bound.
		String str = sp.getString("bjcaInfo", "##");
		if (str.equalsIgnoreCase("##")) {
			return false;
		} else {
			// Any other stored string is parsed into the static connectionDevice as a side effect
			// of this check.
			connectionDevice = ConnectionDevice.getConnectionDevice(str);
			return true;
		}
	}

	/**
	 * 判断登录状态
	 * @return true:已登录  false:未登录
	 */
	public boolean isLogin() {

		boolean loginStatus = false;
		IWSecurityEngine engine;
		try {
			engine = getWSecurityEngine();
			// Any engine failure reports not logged in.
			loginStatus = engine.isLogin();
		} catch (WSecurityEngineException e) {
			e.printStackTrace();
		}
		return loginStatus;
	}

	/**
	 * 当前登录用户验证PIN不能为空
	 * @param pin     当前用户的pin
	 * @return
	 * @throws WSecurityEngineException
	 */
	public int login(String pin) throws WSecurityEngineException {

		//当前key当前用户验证pin
		if (pin == null || "".equals(pin)) {
			// The message states a fixed 6-16 range, while the check below takes its bounds from
			// the manager constants.
			throw new WSecurityEngineException(-1, "输入PIN码为空");
		} else if (pin.trim().length() > WSecurityEngineManager.MAX_PIN_LENGTH || pin.trim().length() < WSecurityEngineManager.MIN_PIN_LENGTH) {
			throw new WSecurityEngineException(-1, "PIN码长度必须在  6-16 位！");
		}
		// The length is checked on the trimmed PIN, but the PIN is passed on untrimmed. For
		// example, " 123456 " passes as six characters and is sent with its spaces.
		return getWSecurityEngine().login(pin);
	}

	/**
	 * 登出
	 */
	public void logout() {

		try {
			// Logout and disconnect run only while the engine reports a connection.
			if (getWSecurityEngine() != null) {
				if (getWSecurityEngine().isConnect()) {
					getWSecurityEngine().logout();
					getWSecurityEngine().disconnectDevice();
				}
			}
			// For the wireless factory ID the USB receivers are unregistered. An exception whose
			// message contains "Receiver not registered", as unregisterReceiver raises for a
			// receiver not registered, is not printed.
			if(factoryID.equals("SynoWirelessImpl"))kppt.endReceiver(mContext);
		} catch (Exception e) {
			String error = e.getMessage();
			if (!error.contains("Receiver not registered")) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 修改用户PIN
	 * @param oldPIN
	 * @param newPIN
	 * @return
	 * @throws WSecurityEngineException
	 */
	public int modifyUserPin(String oldPIN, String newPIN)
			throws WSecurityEngineException {
		if (wSecXDevicePinInterface == null) {
			throw new WSecurityEngineException(-1, "中间件用户pin码管理接口为NULL！");
		}
		// Only the new PIN gets the length check. The old PIN is passed as it is.
		if(oldPIN == null || newPIN == null){
			throw new WSecurityEngineException(-1, "传入参数为NULL！");
		}
		if (newPIN.trim().length() > WSecurityEngineManager.MAX_PIN_LENGTH || newPIN.trim().length() < WSecurityEngineManager.MIN_PIN_LENGTH) {
			throw new WSecurityEngineException(-1, "PIN码长度必须在  6-16 位！");
		}
		return wSecXDevicePinInterface.modifyUserPin(oldPIN, newPIN);
	}

	/**
	 * 使用私钥解密数据
	 * @param encrypedData BASE64解码后的加密数据
	 * @param certtype 1:权限证书 2:签名证书
	 * @return
	 * @throws WSecurityEngineException
	 */
	public byte[] priKeyDecrypt(byte[] encrypedData, int certtype) throws WSecurityEngineException{
		if (wSecxAppInterface == null){
			throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
		}
		if (certtype != 1 && certtype != 2){
			// The key type check comes after the interface check, so an uninitialized utility
			// reports the interface error first.
			throw new WSecurityEngineException(1002, "keyType非法");
		}
		return wSecxAppInterface.priKeyDecrypt(encrypedData, certtype);
	}

	/**
	 * 使用公钥非对称加密数据
	 * @param cert  证书
	 * @param data  data
	 * @return      加密后的数据
	 * @throws WSecurityEngineException
	 */
	public byte[] pubKeyEncrypt(String cert, byte[] data)
			throws WSecurityEngineException {
		if (wSecxAppInterface == null){
			throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
		}
		// Only the certificate is checked; data goes to the middleware unchecked.
		if (cert == null || "".equals(cert)){
			throw new WSecurityEngineException(-1, "非对称加密证书为空！");
		}
		return wSecxAppInterface.pubKeyEncrypt(cert, data);
	}

	/**
	 * 设备连接
	 * @param device
	 * @return
	 */
	public int reConnectDevice(String device) {
		// A null or empty device gives -1 without contacting the engine.
		if(device == null || "".equals(device)){
			return -1;
		}
		IWSecurityEngine engine = WSecurityEngineManager.getWSecurityEngine();
		// The device string is passed with a null second argument, and the engine's status is
		// returned unchanged.
		return engine.connectDevice(device, null);
	}

	/**
	 * 初始化设备监听
	 */
	public void register(Context context) {
		// The listener only prints each Bluetooth key event; it changes no state here.
		getWSecurityEngine().register(context, new BluetoothKeyListener() {
			public void onKeyOpen(String address, String connectionId) {
				System.out.println("蓝牙key已打开");
			}

			public void onKeyConnected(String address, String connectionId) {
				System.out.println("蓝牙key已连接");
			}

			public void onKeyConnectFail(String address, String connectionId) {
				System.out.println("蓝牙key连接失败");
			}

			public void onKeyDisConnected(String address, String connectionId) {
				System.out.println("蓝牙key已断开");
			}
		});
	}

	/**
	 * 签名数据
	 * @param data
	 * @param type
	 * @param cover
	 * @return
	 * @throws WSecurityEngineException
	 */
	public String signData(byte[] data, int type, boolean cover) throws WSecurityEngineException {
		if (wSecxAppInterface == null) {
			throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
		}
		// The type must be 1 or 2; other values fail with code 1002.
		if(type != 1 && type != 2){
			throw new WSecurityEngineException(1002, "keyType非法");
		}
		return wSecxAppInterface.signData(data, type, cover);
	}

	/**
	 * P7签名
	 * @param data
	 * @param attach
	 * @param withCert
	 * @return
	 * @throws WSecurityEngineException
	 */
	public String signDataPkcs7(byte[] data, boolean attach, boolean withCert) throws WSecurityEngineException {
		if (wSecxAppInterface == null) {
			// This method reports errors with code 1039, unlike the -1 used by most others.
			throw new WSecurityEngineException(1039, "中间件APP接口为NULL！");
		}
		if( data == null){
			throw new WSecurityEngineException(1039, "p7签名数字信封数据为NULL！");
		}
		return	wSecxAppInterface.signSignedDataPkcs7(data, attach, withCert);
	}

	/**
	 * BJCA电子印章功能
	 *  返回数组  [电子印章, 图片BASE64]
	 * @param sinData  签名原文
	 * @param keyType  签名类型 1加密证书 2签名证书
	 * @return
	 * @throws WSecurityEngineException
	 */
	public String[] signStamp(String sinData, String keyType) throws WSecurityEngineException{

		String result = "";
		if (wSecxAppInterface == null){
			throw new WSecurityEngineException(1041, "中间件APP接口为NULL！");
		}
		if(sinData == null || sinData.equals("")){
			throw new WSecurityEngineException(1041, "签章数据为空！");
		}
		// The picture is required even for the branch that does not pass it to the signer, and it
		// is returned as the second array element.
		String pic = getOTGPic();
		if (pic == null){
			throw new WSecurityEngineException(1041, "介质内无图片");
		}
		// For this one factory ID the stamp is signed with the current time in place of the
		// picture.
		if (factoryID.equals("LMWirelessImpl")) {
			result = wSecxAppInterface.signEleStamp(sinData, System.currentTimeMillis(), 2, 1, keyType);
		}else{
			result = wSecxAppInterface.signEleStamp(sinData, pic, 2, keyType);
		}
		if (result != null){
			return new String[]{result,pic};
		}
		else{
			// A null result from either signing call becomes a 1041 failure.
			throw new WSecurityEngineException(1041, "签章失败！");
		}
	}

	public String symmDecryptData(byte[] key, byte[] data) throws WSecurityEngineException{
		if (wSecxAppInterface == null){
			throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
		}
		if (key == null){
			throw new WSecurityEngineException(-1, "对称加密key为NULL！");
		}
		if (data == null){
			throw new WSecurityEngineException(-1, "对称加密数据为NULL！");
		}
		return wSecxAppInterface.symmDecryptData(key, data);
	}

	/**
	 * 对称加密
	 * @param key   随机秘钥
	 * @param plainText  数据
	 * @return
	 * @throws WSecurityEngineException
	 */
	public String symmEncryptData(byte[] key, byte[] plainText) throws WSecurityEngineException{
		if (wSecxAppInterface == null){
			throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
		}
		if (key == null){
			throw new WSecurityEngineException(-1, "对称加密key为NULL！");
		}
		if (plainText == null){
			throw new WSecurityEngineException(-1, "对称加密数据为NULL！");
		}
		return wSecxAppInterface.symmEncryptData(key, plainText);
	}

	/**
	 * 解除设备绑定
	 * @return
	 */
	public boolean unBinderDevice(){
		return WSecurityEnginePackage.unBindDevice();
	}

	@Override
	public void verifyClient(Context context, DSVSDTO dsvsdto) {
		SysLog("客户端签名结束");
		SysLog("开始验证客户端签名");
		ClientTask clientTask = new ClientTask(context, dsvsdto);
		// Only logs and hands the DTO to ClientTask; the verification result does not come back
		// through this method.
		clientTask.execute(1000);
	}

	/**
	 * 验证印章值
	 * @param sinData  原文
	 * @param stamp	   电子印章值
	 * @param cert     BASE64证书
	 * @return         boolean
	 * @throws WSecurityEngineException
	 */
	public boolean verifyEleStamp(String sinData, String stamp, String cert)throws WSecurityEngineException {
		if (wSecxAppInterface == null){
			throw new WSecurityEngineException(1041, "中间件APP接口为NULL！");
		}
		if (sinData == null || "".equals(sinData)){
			throw new WSecurityEngineException(1041, "签章数据为空！");
		}
		if(stamp == null || "".equals(stamp)){
			throw new WSecurityEngineException(1041, "签章值为空！");
		}
		// The certificate is not checked here; only the data and stamp are.
		return wSecxAppInterface.verifyEleStamp(sinData, stamp,cert);
	}

	/**
	 * 验证服务器信息
	 * @param context
	 * @param url
	 * @param alg
	 * @param pin
	 */
	@Override
	public void verifyServer(Context context, String url,String alg,String pin) {
		SysLog("身份认证开始");
		SysLog("获取服务器数据开始");
		ServerTask serverTask = new ServerTask(context, url, alg, pin);
		// Only logs and hands the URL, algorithm and PIN to ServerTask; the outcome does not come
		// back through this method.
		serverTask.execute(1000);
	}

	public boolean verifySignedData(String certOrP7, byte[] content, byte[] signature, boolean isP7) throws WSecurityEngineException {
		if (wSecxAppInterface == null) {
			throw new WSecurityEngineException(-1, "中间件APP接口为NULL！");
		}
		// isP7 is passed straight through and tells the middleware how to read certOrP7.
		return wSecxAppInterface.verifySignedData(certOrP7, content, signature, isP7);
	}

	/*
	 * 写日志
	 */
	public void writeLog(Context context, String p) {

		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File sd = Environment.getExternalStorageDirectory();
			OutputStream os = null;
			try {
				// Opened in append mode, so each call adds one line to wsecxSys.log, which
				// clearLog deletes.
				os = new FileOutputStream(new File(sd, "wsecxSys.log"), true);
				// Each line is the time, " : ", the message and a newline, encoded with the
				// platform default charset.
				p = getSysTime() + " : " + p + "\n";
				os.write(p.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			} finally{
				if(os != null){
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}else{
			Toast.makeText(context, "SDCard不可用,请检查SDCard是否插好！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 获取不用哈希算法的唯一ID
	 */
	public String getUniqueIdNoHash(String uniqueId) {
		// Applies the same last-31-characters and marker rule to an ID the caller already has.
		return getChangeUniqueId(uniqueId);
	}

	/**
	 * 返回印章值，签名失败返回null
	 * @param sinData
	 * @param sealInfo
	 * @param keyType
	 * @return
	 */
	public String signStamp(String sinData, String sealInfo,String keyType){
		String result = null;
		try {
			// Has no interface guard. A middleware exception is printed and null is returned; the
			// caller supplies the seal data instead of it being read from the device.
			result = wSecxAppInterface.signEleStamp(sinData,sealInfo,2,keyType);
		} catch (WSecurityEngineException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs on the thread that created it in init. Both key messages reinitialize the engine as
	 * Bluetooth, read the signing certificate's subject name and pass it to an IOTGDevice context.
	 */
	private class KeyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case KeyPushPopTask.PUSH_OTG_KEY:
					try {
						//判断有效性
						initUtil(mContext, factoryID, alg, true);
						WSecurityEnginePackage.getConstainer().getContainerList();
						String name = getSubjectName(null, 2);
						if (mContext != null && mContext instanceof IOTGDevice) {
							IOTGDevice iotgDevice = (IOTGDevice) mContext;
							iotgDevice.insertKey(name);
						}
					} catch (WSecurityEngineException e) {
						// On failure only a toast is shown, and insertKey is not called.
						Toast.makeText(mContext, "初始化异常，请点击确认使用OTG" + e.getMessage(), Toast.LENGTH_LONG).show();
					}
					break;

				case KeyPushPopTask.PRMISSION_OTG_KEY:
					try {
						initUtil(mContext, factoryID, alg, true);
						WSecurityEnginePackage.getConstainer().getContainerList();
						String name = getSubjectName(null, 2);
						// Unlike the insert case, the permission case also shows the name in a
						// toast.
						Toast.makeText(mContext, "用户名:" + name, Toast.LENGTH_LONG).show();
						if (mContext != null && mContext instanceof IOTGDevice) {
							IOTGDevice iotgDevice = (IOTGDevice) mContext;
							iotgDevice.insertKey(name);
						}
					} catch (WSecurityEngineException e) {
						Toast.makeText(mContext,e.getMessage(), Toast.LENGTH_LONG).show();
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Owns the two receivers. initEvents registers them and endReceiver removes them from a given
	 * context.
	 */
	public class KeyPushPopTask {

		//检测OTG-key的插入与拔出
		public final BroadcastReceiver mUsbKeyReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				// An attach is not handled here; it posts a message so KeyHandler reinitializes on
				// the handler's thread.
				if (action.equals("android.hardware.usb.action.USB_DEVICE_ATTACHED")) {
					Toast.makeText(mContext, "插入key操作", Toast.LENGTH_SHORT).show();
					Message msg = mHandler.obtainMessage(KeyPushPopTask.PUSH_OTG_KEY);
					mHandler.sendMessage(msg);
				} else if (action.equals("android.hardware.usb.action.USB_DEVICE_DETACHED")) {
					if (mContext != null && mContext instanceof IOTGDevice) {
						IOTGDevice iotgDevice = (IOTGDevice) mContext;
						iotgDevice.pullKey();
					}
				}
			}
		};

		//检测到OTG-key检测权限
		private final BroadcastReceiver mUsbSessionDemoReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {


				String action = intent.getAction();
				// Only this custom action is handled. A missing "permission" extra counts as
				// refused.
				if ("com.synochip.demo.BJCAWLK".equals(action)) {
					boolean hasPermission = intent.getBooleanExtra("permission", false);


					if (hasPermission) {
						Toast.makeText(mContext, "已点击确定按钮", Toast.LENGTH_LONG).show();
						Message msg = mHandler.obtainMessage(KeyPushPopTask.PRMISSION_OTG_KEY);
						mHandler.sendMessage(msg);
					} else {
						Toast.makeText(mContext, "已点击取消按钮", Toast.LENGTH_SHORT).show();
					}
				}
			}
		};
		/**
		 * Two distinct message codes, so KeyHandler's switch can tell an insert from a permission
		 * grant.
		 */
		private static final int PUSH_OTG_KEY = 688129;
		private static final int PRMISSION_OTG_KEY = 688130;

		/**
		 * Both fields are final and initialized, so both unregister calls always run. If either
		 * receiver is not registered on this context, the call throws.
		 */
		public void endReceiver(Context mContext) {
			if (mUsbKeyReceiver != null)
				mContext.unregisterReceiver(mUsbKeyReceiver);
			if (mUsbSessionDemoReceiver != null)
				mContext.unregisterReceiver(mUsbSessionDemoReceiver);
		}

		public void initEvents(Context mContext) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");

			filter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
			// The USB attach/detach receiver is registered without an export flag.
			mContext.registerReceiver(this.mUsbKeyReceiver, filter);

			IntentFilter sessionfilter = new IntentFilter();
			sessionfilter.addAction("com.synochip.demo.BJCAWLK");
			// From API 33 on, the custom-action receiver is registered as not exported, so only
			// this app's own broadcasts reach it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				mContext.registerReceiver(this.mUsbSessionDemoReceiver, sessionfilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				mContext.registerReceiver(this.mUsbSessionDemoReceiver, sessionfilter);
			}
		}

	}

}
