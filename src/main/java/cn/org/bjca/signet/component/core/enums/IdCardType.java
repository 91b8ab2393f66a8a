/*
 * Twelve ID card kinds; XJ, GA and QT lack IdCardPrefix codes.
 */
package cn.org.bjca.signet.component.core.enums;

public enum IdCardType {
    HK,
    HZ,
    JG,
    JI,
    JL,
    SB,
    SF,
    SG,
    WZ,
    XJ,
    GA,
    QT,
}
