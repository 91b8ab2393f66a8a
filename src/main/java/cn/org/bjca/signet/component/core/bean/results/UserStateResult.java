/*
 * Result with only the inherited error code and message fields.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class UserStateResult extends SignetBaseResult {

}
