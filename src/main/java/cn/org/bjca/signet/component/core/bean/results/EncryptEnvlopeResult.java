/*
 * Result holding an envelope as a raw byte array, which is stored and returned by reference.
 */
package cn.org.bjca.signet.component.core.bean.results;

public class EncryptEnvlopeResult extends SignetBaseResult {

    private byte[] envlope;

    public byte[] getEnvlope() {
        return envlope;
    }

    public void setEnvlope(byte[] envlope) {
        this.envlope = envlope;
    }
}
