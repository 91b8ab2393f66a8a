/*
 * Shared constants: version and device type, request parameter keys, SMS purpose codes, crypto
 * module codes, certificate operation types with display names, date patterns and user-facing
 * messages. The nested classes only group related values.
 */
package cn.org.bjca.sdk.core.values;

/**
 * 常量值类
 */
public final class ConstantValue {

    public static final String VERSION = "4.0.6";

    public static final String SDK_DEVICE_TYPE = "01";    //设备类型

    public static final String agreementTypeCertDown = "certDown";    //协议参数-下载证书协议参数

    public static final String DEF_VERSION_HTML = "1.0";

    public static final String CARD_ID = "2.16.840.1.113732.2";

    public static final String SIGN_PUBLICKEY = "MIIE7zCCA9egAwIBAgIKQAAAAAAAABUhEzANBgkqhkiG9w0BAQUFADBSMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMjAeFw0xMjEyMTExNjAwMDBaFw0xNzEyMTIxNTU5NTlaMD0xCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARVQU1TMQ0wCwYDVQQLDARVQU1TMRAwDgYDVQQDDAdVQU1TUlNBMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDsLnkJaVr5hdNlqPNhU+YW4LctrwuDCeUb+GHSPNd/g83nNGibYWqNmYgyVw2jZPTDNrZDw/piWhPsV9iWY0Ie6zuUbrKRQEWBEuQxXhEoRv92nw1BWzd7vvOk63Xss7iWqLn8PvE6a4OJC90mWPDQFfiLl49SYbK5QvfD5lY5TQIDAQABo4ICXjCCAlowHwYDVR0jBBgwFoAU+7fUVhdYjCN91fhCAdTtd5tX6+kwDAYDVR0PBAUDAwf4ADArBgNVHRAEJDAigA8yMDEyMTIxMjAwMDAwMFqBDzIwMTcxMjEyMjM1OTU5WjAJBgNVHRMEAjAAMIGvBgNVHR8EgacwgaQwbaBroGmkZzBlMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMjERMA8GA1UEAxMIY2E0Y3JsMjMwM6AxoC+GLWh0dHA6Ly9sZGFwLmJqY2Eub3JnLmNuL2NybC9wdGNhL2NhNGNybDIzLmNybDARBglghkgBhvhCAQEEBAMCAP8wKgYLYIZIAWUDAgEwCQoEG2h0dHA6Ly9iamNhLm9yZy5jbi9iamNhLmNydDAMBgUqVgsHCQQDSkoxMA8GCGCGSAGG+EQCBANKSjEwGwYIKlaGSAGBMAEEDzAxMTAwMDEwMDA0MzA4MjARBgYqVgsHAQgEBzUwQ0BKSjEwgbAGA1UdIASBqDCBpTA1BgkqgRwBxTiBFQEwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwNQYJKoEcAcU4gRUCMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAzAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczANBgkqhkiG9w0BAQUFAAOCAQEAbBuZBS/FvQfCXTwJTjUTjPrph+U7Uo00kLu0n412w340Be4luGpR/9lYvtKrEJ1baRbNdaeC2LVFuxaHaNrYeMESu2HEX3Duu1AuZGK25OpydS4cdGv42FaGlodBTAxQC8prJsCUP/fAhHRDul1tMV9VwZfj/3paPZz88Honz6MY0NvnFDUD8ufdlqqOZc8bv+buDR4fvll8UeJwMA573feYA85SZauamSsUwKT/QWYlBvqJrw5eKcQLS+lNjssM9AQ4vFpG8cY0JE7xoQugf7gNO3xJUAjkslcFzGpuwi1GrJuchsrnXO/bGAl5bAuR7E0b3/6hDOruQCR6l1A3/g==";

    /**
     * Unlike its neighbours this is not final, so assigning it changes the text every later reader
     * sees.
     */
    public static String ERROR_NET_TIP = "网络连接失败，请重试！";

    public static final String TIME_YEAR_MONTH_DAY = "yyyy-MM-dd";

    /**
     * Pattern for displaying certificate dates, with the year, month and day characters kept as
     * literal text between the numeric fields.
     */
    public static final String TIME_CERT = "yyyy年MM月dd日";

    public static final String SUCCESS = "操作成功";

    /**
     * The result code is a string, so compare it with equals.
     */
    public static final String NET_RESULT_OK = "0";

    public static final String SPILT_OPENID = "&&";

    public static final String SUBMIT_LIST = "list";

    public static final String SUBMIT_SIGN_ID = "signId";

    /**
     * Some keys share a value: agreementType and type are both "type", and clientId and CLIENT_ID
     * are both "clientId". Putting both of a pair into one map makes the later put replace the
     * earlier.
     */
    public static final class KeyParams {

        public static final String agreementType = "type";
        public static final String agreementUrl = "agreementUrl";
        public static final String timestamp = "timestamp";
        public static final String timeOut = "timeOut";
        public static final String clientId = "clientId";
        public static final String id = "id";
        public static final String firmId = "firmId";
        public static final String CLIENT_ID = "clientId";
        public static final String pin = "pin";
        public static final String type = "type";
        public static final String uniqueId = "uniqueId";
        public static final String uniqueIdList = "uniqueIdList";
        public static final String userId = "userId";
        public static final String PHONE_NUM = "phoneNum";
        public static final String verifyCode = "verifyCode";
        public static final String grantedUserId = "grantedUserId";
        public static final String phone = "phone";
        public static final String sysTag = "sysTag"; // 业务系统标识
        public static final String certDownType = "certDownType";

    }

    /**
     * Distinct int codes 0 to 3, one per SMS purpose.
     */
    public static final class SMSType {
        /**
         * 下载证书
         */
        public static final int certDown = 0;

        /**
         * 登录
         */
        public static final int login = 1;

        /**
         * 重置密码
         */
        public static final int pwdReset = 2;

        /**
         * 注册
         */
        public static final int register = 3;
    }

    /**
     * The algorithm and flag codes are distinct strings from "1" to "5". CHAR_SET names the
     * encoding for String and byte conversions.
     */
    public static final class WsecxConstant {

        public static final String DES   = "2";

        public static final String SM1   = "3";

        public static final String SM4   = "4";

        public static final String SSF    = "1";

        public static final String FLAG5 = "5";

        public static final String CHAR_SET = "UTF-8";

        public static final String INIT_ADMIN_PIN_BASE64 = "eEVUTXhFVE0=";

        public static final int PIN_LOCKNUM = 9;

        public static final String CONTAINER_CUR_INKEY = "BJCAENVSN";

        public static final String FAILURE = "-1";
    }

    /**
     * Hex codes 10, 11 and 12, outside the 0 to 3 range of SMSType. CertDownTypeName holds the
     * display text under the same field names.
     */
    public static final class CertDownType {

        public static final int down   = 0x0A;
        public static final int reset  = 0x0B;
        public static final int update = 0x0C;

    }

    public static final class CertDownTypeName {
        public static final String down   = "证书下载";
        public static final String reset  = "签名密码重置";
        public static final String update = "证书更新";

    }
}
