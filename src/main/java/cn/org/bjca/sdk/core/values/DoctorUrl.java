/*
 * A lazily created singleton that builds endpoint addresses by appending a path to the inherited
 * base URL. Four of its methods check the cert environment from GlobalValue on every call, picking
 * a user-center path when it is MASS and a doctor path otherwise. The log upload path is fixed.
 * The base URL itself is fixed when the instance is made unless initUrl is called again.
 */
package cn.org.bjca.sdk.core.values;

import android.content.Context;

import cn.org.bjca.sdk.core.inner.values.CertEnvType;
import cn.org.bjca.sdk.core.inner.values.GlobalValue;

public class DoctorUrl extends ComUrl {

    private DoctorUrl(Context context) {
        super(context);
    }

    private static DoctorUrl instance;

    /**
     * Only the first call's context is used; later calls return the same instance whatever context
     * they pass.
     */
    public static DoctorUrl getInstance(Context context) {
        if (instance == null) {
            synchronized (DoctorUrl.class) {
                if (instance == null)
                    instance = new DoctorUrl(context.getApplicationContext());
            }
        }
        return instance;
    }

    public Context getContext() {
        return mContext;
    }

    public String getUserInfo()
    {
        String suffix;

        CertEnvType certEnvType = GlobalValue.getInstance().getCertEnvType();

        if(certEnvType == CertEnvType.MASS){
            suffix = "am/v3/userCenter/user/getUserInfo";
        }
        else{
            suffix = "am/v3/doctor/getDoctorBaseInfo";
        }
        // The base addresses in EnvCheck end with "/", which is why these suffixes have no leading
        // slash.
        return getBaseUrl() + suffix;
    }

    public String getCertInfo()
    {
        String suffix;
        CertEnvType certEnvType = GlobalValue.getInstance().getCertEnvType();
        if(certEnvType == CertEnvType.MASS){
            suffix = "am/v3/userCenter/user/getCert";
        }
        else{
            suffix = "am/v3/doctor/cert/viewMyCert";
        }
        return getBaseUrl() + suffix;
    }

    public String getActiveCode()
    {
        String suffix;
        CertEnvType certEnvType = GlobalValue.getInstance().getCertEnvType();
        if(certEnvType == CertEnvType.MASS){
            suffix = "am/v3/userCenter/user/getAuthCode";
        }
        else{
            suffix = "am/v3/doctor/cert/getAuthCode";
        }
        return getBaseUrl() + suffix;
    }

    public String bindCert(){
        String suffix;
        CertEnvType certEnvType = GlobalValue.getInstance().getCertEnvType();
        if(certEnvType == CertEnvType.MASS){
            suffix = "am/v3/userCenter/user/bindCert";
        }
        else{
            suffix = "am/v3/doctor/cert/bindCertInfoNew";
        }
        return getBaseUrl()+ suffix;
    }

    public String getLogUpload()
    {
        return getBaseUrl() + "actionMonitor/error/saveErrorMsg";
    }
}
