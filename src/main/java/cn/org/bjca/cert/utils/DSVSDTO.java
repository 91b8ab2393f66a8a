/*
 * Carries the client's signature, certificate, algorithm and server URL from ServerTask.loginDSVS
 * to ClientTask; url has no setter and is assigned directly.
 */
package cn.org.bjca.cert.utils;

public class DSVSDTO
{
  public String alg;
  public String certValue;
  public String signValue;
  public String url;

  public String getAlg()
  {
    return this.alg;
  }

  public String getCertValue()
  {
    return this.certValue;
  }

  public String getSignValue()
  {
    return this.signValue;
  }

  public void setAlg(String alg)
  {
    this.alg = alg;
  }

  public void setCertValue(String certValue)
  {
    this.certValue = certValue;
  }

  public void setSignValue(String signValue)
  {
    this.signValue = signValue;
  }
}
