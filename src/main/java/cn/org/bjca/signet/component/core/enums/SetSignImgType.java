/*
 * Two sign image setting constants with no fields or methods.
 */
package cn.org.bjca.signet.component.core.enums;

public enum SetSignImgType {
    SET_HANDWRITING, PICTURE_HANDWRITING
}
