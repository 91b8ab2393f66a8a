/*
 * Process-wide settings that SDKYWXManager writes and the SDK's screens and URL setup read. Each
 * setter replaces null with its default (PUBLIC, DOCTOR, "zh"), so only getActionbar can return
 * null. SdkActivity reads the action bar each time it builds a screen.
 */
package cn.org.bjca.sdk.core.inner.values;

import cn.org.bjca.sdk.core.bean.ActionbarBean;
import cn.org.bjca.sdk.core.values.EnvType;

/**
 * The SDK's settings for the process: server environment, cert environment, language and its screens' action bar.
 */
public class GlobalValue {
    /**
     * Created eagerly when the class loads, so getInstance needs no lock and never returns null.
     */
    private static final GlobalValue INSTANCE = new GlobalValue();
    private EnvType envType = EnvType.PUBLIC;
    private CertEnvType certEnvType = CertEnvType.DOCTOR;
    private String language = "zh";
    private ActionbarBean actionbar;

    public static GlobalValue getInstance() {
        return INSTANCE;
    }

    public EnvType getEnvType() {
        return envType;
    }

    public void setEnvType(EnvType envType) {
        // setServerUrl reads the type back after this call, so a null argument yields PUBLIC's
        // URL.
        this.envType = envType == null ? EnvType.PUBLIC : envType;
    }

    public CertEnvType getCertEnvType() {
        return certEnvType;
    }

    public void setCertEnvType(CertEnvType certEnvType) {
        this.certEnvType = certEnvType == null ? CertEnvType.DOCTOR : certEnvType;
    }

    /** The language of the SDK's texts: Chinese unless setLanguage picks another. */
    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language == null ? "zh" : language;
    }

    /** The action bar of the SDK's screens, or null for the theme's. */
    public ActionbarBean getActionbar() {
        return actionbar;
    }

    public void setActionbar(ActionbarBean actionbar) {
        this.actionbar = actionbar;
    }
}
