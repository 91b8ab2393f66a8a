/*
 * An empty class with no fields or methods, so it carries no data.
 */
package cn.org.bjca.wcert.ywq.extend.bean;

public class SignAcquireBean {
}
