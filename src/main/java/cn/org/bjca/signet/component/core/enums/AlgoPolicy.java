/*
 * Three algorithm policy constants; ordinal() follows this declaration order.
 */
package cn.org.bjca.signet.component.core.enums;

public enum AlgoPolicy {
    SM3withSM2, SHA1withRSA, SHA256withRSA
}
