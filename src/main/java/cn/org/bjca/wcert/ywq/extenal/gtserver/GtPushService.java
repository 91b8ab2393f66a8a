/*
 * Subclasses the push SDK's PushService without adding behavior; the public no-arg constructor
 * lets Android instantiate it as a service.
 */
package cn.org.bjca.wcert.ywq.extenal.gtserver;

import com.igexin.sdk.PushService;

public class GtPushService extends PushService {

    public GtPushService() {
    }

}
