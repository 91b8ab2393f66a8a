package cn.org.bjca.signet.sdk;

/**
 * A local (offline) signature: signatrue, signCert and the signed text.
 */
public class OfflineSignResultEntity extends ResultEntity {
}
