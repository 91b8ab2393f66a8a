/*
 * GlobalValue holds one of these, falling back to DOCTOR on null.
 */
package cn.org.bjca.sdk.core.inner.values;

/**
 * 证书业务：医生（默认）或 MASS（userCenter 接口）
 */
public enum CertEnvType {
    DOCTOR, MASS
}
