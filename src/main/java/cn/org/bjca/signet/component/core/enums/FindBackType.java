/*
 * Two find-back type constants; valueOf must match these names exactly, case included.
 */
package cn.org.bjca.signet.component.core.enums;

public enum FindBackType {
    FINDBACK_USER, FINDBACK_ENTERPRISE
}
