/*
 * Chooses and loads the activation page in the activity's WebView, and runs when posted as a
 * Runnable. For most request codes it loads active_pin.html if any cert policy in the AppPolicy
 * has usePINPolicy equal to USE_PIN (case ignored), and active_nopin.html if none does. For codes
 * 2201 and 2202 it skips the policy scan, saves the PIN from the launch extras under PIN_GEN_CERT,
 * and always loads the no-PIN page.
 */
package cn.org.bjca.signet.component.core.activity;

import cn.org.bjca.signet.component.core.bean.params.AppPolicy;
import cn.org.bjca.signet.component.core.bean.params.CertPolicy;
import cn.org.bjca.signet.component.core.utils.AppConfig;

class ActivePageLoader implements Runnable {
    final SignetCoreApiActivity activity;
    final AppPolicy policy;

    ActivePageLoader(SignetCoreApiActivity activity, AppPolicy policy) {
        this.activity = activity;
        this.policy = policy;
    }

    public void run() {
        if (!(activity.reqCode == 2201 || activity.reqCode == 2202)) {
            boolean hasPinPolicy = false;
            // An empty cert policy list leaves hasPinPolicy false, so the no-PIN page is loaded.
            for (CertPolicy certPolicy : policy.getCertPolicys()) {
                if (certPolicy.getUsePINPolicy().equalsIgnoreCase("USE_PIN")) {
                    hasPinPolicy = true;
                    break;
                }
            }

            if (hasPinPolicy) {
                activity.webView.loadUrl("file:///android_asset/MsspClient/active_pin.html");
                return;
            } else {
                activity.webView.loadUrl("file:///android_asset/MsspClient/active_nopin.html");
                return;
            }

        } else {
            // The PIN is saved before the page load is queued, so the page can read PIN_GEN_CERT
            // as soon as it opens.
            AppConfig.putString(activity, "PIN_GEN_CERT", activity.extras.getString("BUNDLE_KEY_GEN_CERT_PIN"));
            activity.webView.loadUrl("file:///android_asset/MsspClient/active_nopin.html");
        }
    }
}
