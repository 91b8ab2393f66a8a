// Stand-in for the MSSP client algorithm library that the Signet core calls (a separate product with native libraries, not served here): PKCS#7 validation and digital envelopes over BouncyCastle.
package cn.org.bjca.mssp.clientalg.android;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

import java.io.ByteArrayInputStream;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

/**
 * 客户端密码运算（PKCS#7 验证与数字信封），以 BouncyCastle 实现
 */
public class ClientSecureAlg {

    private static final Provider BC = new BouncyCastleProvider();

    /**
     * 用证书验证 PKCS#7：data 带签名者时，每个签名都须由该证书的密钥签出且与内容相符；
     * data 只含证书（.p7b）时，该证书须由其中之一签发。其余参数保留，不使用。
     */
    public static boolean evpValidateCert(byte[] data, int dataLen, int flag, byte[][] trustCerts, int[] trustCertLens,
                                          byte[] crl, int crlLen, int time, byte[] cert, int certLen) {
        try {
            X509CertificateHolder holder = new X509CertificateHolder(Arrays.copyOf(cert, certLen));
            CMSSignedData signedData = new CMSSignedData(Arrays.copyOf(data, dataLen));
            if (signedData.getSignerInfos().size() == 0) {
                for (Object issuer : signedData.getCertificates().getMatches(null)) {
                    X509CertificateHolder ca = (X509CertificateHolder) issuer;
                    if (ca.getSubject().equals(holder.getIssuer())
                            && holder.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(BC).build(ca))) {
                        return true;
                    }
                }
                return false;
            }
            for (SignerInformation signer : signedData.getSignerInfos().getSigners()) {
                if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BC).build(holder))) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 用证书的公钥做 PKCS#7 数字信封（DER）。encAlgo：0 为 3DES-CBC，1 为 AES128-CBC，2 为 AES256-CBC。失败返回 null。
     */
    public static byte[] pkcs7EncryptEnvlope(byte[] cert, int encAlgo, byte[] src, int srcLen) {
        ASN1ObjectIdentifier[] algos = {CMSAlgorithm.DES_EDE3_CBC, CMSAlgorithm.AES128_CBC, CMSAlgorithm.AES256_CBC};
        try {
            X509Certificate x509 = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cert));
            CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
            generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(x509).setProvider(BC));
            return generator.generate(new CMSProcessableByteArray(Arrays.copyOf(src, srcLen)),
                    new JceCMSContentEncryptorBuilder(algos[encAlgo]).setProvider(BC).build()).getEncoded();
        } catch (Exception e) {
            return null;
        }
    }
}
