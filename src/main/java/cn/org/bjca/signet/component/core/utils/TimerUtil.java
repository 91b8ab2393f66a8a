/*
 * Holds one static Timer shared by all callers; it stays null until some code assigns it.
 */
package cn.org.bjca.signet.component.core.utils;

import java.util.Timer;

/**
 * 弹框的倒计时定时器，关闭弹框时取消
 */
public class TimerUtil {

    public static Timer timer;
}
