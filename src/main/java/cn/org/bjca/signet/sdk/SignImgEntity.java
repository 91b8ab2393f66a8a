package cn.org.bjca.signet.sdk;

/**
 * The result of setting the user's handwritten signature: status, message and the image (imgCode).
 */
public class SignImgEntity extends ResultEntity {
}
