/*
 * Collects runtime permission names, request codes to pair with them, and a check that reports
 * whether one permission is still denied for a given Context.
 */
package cn.org.bjca.wcert.ywq.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

// 6.0动态申请权限工具类
public class PermissionHelper {
  // 动态申请的权限
  public static final String CAMERA = android.Manifest.permission.CAMERA;
  public static final String READ_PHONE_STATE = android.Manifest.permission.READ_PHONE_STATE;
  public static final String WRITE_EXTERNAL_STORAGE = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
  public static final String REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = android.Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS;

  // 权限请求编码
  public static final class Code {
    /**
     * The request codes are distinct, so whoever receives a permission result can tell the
     * requests apart.
     */
    public static final int CAMERA = 100;
    public static final int READ_PHONE_STATE = 101;
    public static final int WRITE_EXTERNAL_STORAGE = 102;
  }

  /**
   * 判断某个动态权限是否缺少
   *
   * @param permission 是否授权的权限
   */
  public static boolean islacksOfPermission(Context context, String permission) {
    // Only PERMISSION_DENIED yields true, so true means the permission must still be requested and
    // a granted permission yields false.
    return ContextCompat.checkSelfPermission(context, permission)
        == PackageManager.PERMISSION_DENIED;
  }

  // 提示信息
  private static final String TIP_TITLE = "提示";
  private static final String TIP_SETTING = "设置";
  private static final String TIP_CANCLE = "取消";
  private static final String TIP_PHONE = "需要读取手机权限";
  private static final String TIP_FINISH_ACTIVITY = "关闭";
  private static final String PACKAGE_URL_SCHEME = "package:"; // 方案
}
