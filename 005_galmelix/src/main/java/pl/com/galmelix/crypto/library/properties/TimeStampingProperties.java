/*
 * Bundles the settings for a time-stamp request: server host, policy, digest, proxy, client key
 * and provider, an authorisation flag and basic-auth credentials. Setters store values as given,
 * and nothing is checked. The static sessionCount is one value shared by every instance and by the
 * other properties classes: VerifyingProperties steps it, and SigningProperties reads it to decide
 * whether to push its own proxy into these settings.
 */
package pl.com.galmelix.crypto.library.properties;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.transport.Proxy;

public class TimeStampingProperties
{
  /**
   * May be replaced, with null too, by SigningProperties.getTimeStampingProperties while
   * sessionCount is zero.
   */
  private Proxy proxyProperties;
  private KeyCertInfo keyCertInfo;
  private PublicProvider publicProvider;
  private String timeStampHost;
  private String policy;
  private boolean authorisation;
  private SupportedDigestAlgorithm digestAlgorithm;

  /**
   * Public and static, so one value serves the whole JVM and any code may change it.
   * SigningProperties reads it in its constructor and its time-stamping getter.
   */
  public static int sessionCount = 0;
  
  public TimeStampingProperties(){
      // SHA256 unless changed, independent of the SHA1 default that SigningProperties and
      // VerifyingProperties use for the signature itself.
      digestAlgorithm = SupportedDigestAlgorithm.SHA256;
  }
  
  public boolean isAuthorisation()
  {
    return authorisation;
  }
  
  public void setAuthorisation(boolean authorisation)
  {
    this.authorisation = authorisation;
  }
  
  public String getPolicy()
  {
    return policy;
  }

  public void setPolicy(String policy)
  {
    this.policy = policy;
  }
  
  public PublicProvider getPublicProvider()
  {
    return publicProvider;
  }

  public void setPublicProvider(PublicProvider publicProvider)
  {
    this.publicProvider = publicProvider;
  }
  
  public KeyCertInfo getKeyCertInfo()
  {
    return keyCertInfo;
  }

  public void setKeyCertInfo(KeyCertInfo keyCertInfo)
  {
    this.keyCertInfo = keyCertInfo;
  }
  
  public Proxy getProxyProperties()
  {
    return proxyProperties;
  }

  public void setProxyProperties(Proxy proxyProperties)
  {
    this.proxyProperties = proxyProperties;
  }
  
  public String getTimeStampHost()
  {
    return timeStampHost;
  }

  public void setTimeStampHost(String timeStampHost)
  {
    this.timeStampHost = timeStampHost;
  }
  
  public SupportedDigestAlgorithm getDigestAlgorithm() {
      return digestAlgorithm;
  }
  
  public void setDigestAlgorithm(SupportedDigestAlgorithm digestAlgorithm) {
      this.digestAlgorithm = digestAlgorithm;
  }

  // HTTP basic authentication at the time-stamp server
  private String basicAuthUsername;
  private String basicAuthPassword;

  public void setBasicAuthUsername(String basicAuthUsername) { this.basicAuthUsername = basicAuthUsername; }
  public void setBasicAuthPassword(String basicAuthPassword) { this.basicAuthPassword = basicAuthPassword; }
}
