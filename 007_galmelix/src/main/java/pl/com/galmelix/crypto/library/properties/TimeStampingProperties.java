/*
 * Plain holder for one time-stamp request: the server host, the policy, whether authorisation is
 * used, and the key, provider and proxy for the connection. Every field starts null or false and
 * changes only through its setter. When read through SigningProperties.getTimeStampingProperties,
 * the proxy stored here is replaced by the owner's proxy.
 */
package pl.com.galmelix.crypto.library.properties;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.PublicProvider;
import pl.com.galmelix.transport.Proxy;

public class TimeStampingProperties 
{
  private Proxy proxyProperties;
  private KeyCertInfo keyCertInfo;
  private PublicProvider publicProvider;
  private String timeStampHost;
  private String policy;
  /**
   * Starts false. Setting it true does not check that keyCertInfo or publicProvider is set.
   */
  private boolean authorisation;
  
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
    return this.publicProvider;
  }
  
  public void setPublicProvider(PublicProvider publicProvider)
  {
    this.publicProvider = publicProvider;
  }
  
  public KeyCertInfo getKeyCertInfo()
  {
    return this.keyCertInfo;
  }
  
  public void setKeyCertInfo(KeyCertInfo keyCertInfo)
  {
    this.keyCertInfo = keyCertInfo;
  }
  
  public Proxy getProxyProperties()
  {
    return this.proxyProperties;
  }
  
  /**
   * The value set here survives only until the object is read through
   * SigningProperties.getTimeStampingProperties, which overwrites it.
   */
  public void setProxyProperties(Proxy proxyProperties)
  {
    this.proxyProperties = proxyProperties;
  }
  
  public String getTimeStampHost()
  {
    return this.timeStampHost;
  }
  
  public void setTimeStampHost(String timeStampHost)
  {
    this.timeStampHost = timeStampHost;
  }
}
