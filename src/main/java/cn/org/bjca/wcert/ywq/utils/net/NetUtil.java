/*
 * Declares an empty class with no fields, constructors or methods.
 */
package cn.org.bjca.wcert.ywq.utils.net;

public class NetUtil {
}
