/*
 * Three OCR operation constants with no fields or behaviour of their own.
 */
package cn.org.bjca.signet.component.core.enums;

public enum OcrOperType {
    GET_INFO, REGISTER, REGISTER_BACKINFO
}
