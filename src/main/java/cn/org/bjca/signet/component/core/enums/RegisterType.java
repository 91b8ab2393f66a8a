/*
 * Two register type constants; reordering them changes their ordinal() values.
 */
package cn.org.bjca.signet.component.core.enums;

public enum RegisterType {
    COORDINATE, OFFLINE
}
