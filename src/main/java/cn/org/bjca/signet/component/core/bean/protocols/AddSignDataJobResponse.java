package cn.org.bjca.signet.component.core.bean.protocols;

/** Same fields as the sign-init answer. */
public class AddSignDataJobResponse extends UserSignInitResponse {
}
