/*
 * Static, mutable keyboard state shared by every user of the class. keyChars starts empty, and the
 * pressed color is parsed once at class load.
 */
package cn.org.bjca.signet.component.core.keyboard;

import android.graphics.Color;

import java.util.HashMap;
import java.util.Map;

/**
 * 密码键盘状态：按键 id 到字符的映射、大小写、明文显示与按下颜色
 */
public class KeyboardConfig {

    public static boolean upperCase = false;
    public static boolean showPlainText = false;
    public static int keyPressedColor = Color.parseColor("#D2D2D2");
    public static Map<Integer, Character> keyChars = new HashMap<>();
}
