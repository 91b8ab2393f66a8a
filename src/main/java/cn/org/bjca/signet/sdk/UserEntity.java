package cn.org.bjca.signet.sdk;

/**
 * A self-registered user's details read from the ID card: MSSP id, name, ID card number and phone.
 */
public class UserEntity extends ResultEntity {
}
