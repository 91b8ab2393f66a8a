/*
 * Holds a single constant, MODE_TAKE, passed to the OCR plugin's entry method.
 */
package cn.org.bjca.signet.component.ocr.consts;

/**
 * OCR 插件的取图方式
 */
public enum PicAnalysisMode {
    MODE_TAKE
}
