/*
 * Two static flags, both false at class load and shared across the whole process.
 */
package cn.org.bjca.signet.component.core.state;

/**
 * 弹框界面状态
 */
public class UiState {

    public static boolean passwordVisible = false;
    public static boolean sealChecked = false;
}
