/*
 * Wraps one piece of input, held either as an in-memory byte array or as a URI, and offers uniform
 * ways to read, measure, Base64-encode, save and hash it. Almost every reading method first checks
 * hasUri. With no URI it works on the data field. With a URI it opens a stream through openStream,
 * which uses DataReader and the proxy for the two schemes in STRINGS[1] and STRINGS[2] and reads
 * the URI path from disk otherwise. A non-empty URI fragment switches hashing to a selected XML
 * fragment of the content.
 */
package pl.com.galmelix.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import pl.com.galmelix.cms.CertificatePaths;
import pl.com.galmelix.crypto.common.utils.CryptoUtils;
import pl.com.galmelix.crypto.common.utils.SignatureHelper;
import pl.com.galmelix.crypto.library.CanonicalMode;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.xml.SourceFile;
import pl.com.galmelix.xml.XmlUtils;
import pl.com.galmelix.xml.element.BaseElement;
import org.apache.xml.security.exceptions.XMLSecurityException;

public class DataSource
{
  private URI uri = null;
  private byte[] data = null;
  /**
   * True when the URI scheme is non-empty and differs from STRINGS[0]; openStream sets it again
   * when it opens a connection, so the value can change after the first read.
   */
  private boolean remote = false;
  private HttpURLConnection connection = null;
  private Proxy proxy = null;
  /**
   * Identifies the content: the file name taken from the URI, or the header key of a
   * DataContainer; it stays null for byte-array and BaseElement sources.
   */
  private String key = null;
  private static final String[] STRINGS;
  
  // XOR-encoded string table, decoded once at class load
  static
  {
    int[] mask = { 103, 17, 5, 33, 67 };
    STRINGS = new String[] { decode("", mask), decode("", mask), decode("", mask) };
  }
  
  /**
   * XORs each char with mask[i % 5], so the mask needs at least five entries; interning lets the
   * results be shared with other equal interned strings.
   */
  private static String decode(String text, int[] mask)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char)(chars[i] ^ mask[i % 5]);
    }
    return new String(chars).intern();
  }
  
  public boolean isRemote()
  {
    return this.remote;
  }
  
  /**
   * Only local files can count as large, because openFileStream gives null for the two network
   * schemes and for byte-array sources. The limit 5242880 is 5 × 1024 × 1024 bytes, so a
   * 6000000-byte file returns true, and any exception, such as a missing file, gives false.
   */
  public boolean isLarge()
  {
    InputStream is = null;
    try
    {
      is = openFileStream();
      if (is != null)
      {
        int available = is.available();
        if (available > 5242880)
        {
          is.close();
          return true;
        }
      }
    }
    catch (Exception exc) {}
    return false;
  }
  
  // A CMS signature carrying the data it signs (an enveloping signature): DataContainer.getEnvelopedContent gives that data
  public boolean isEnveloped()
  {
    try
    {
      // Parses the content as CMS, takes the first signer info and asks CertificatePaths whether
      // the signed data is embedded; content that is not CMS or has no signers lands in the catch
      // and gives false.
      return CertificatePaths.isDataInside(SignatureHelper.getSignerInfos(new DataContainer(this).getContent())[0]);
    }
    catch (Exception exc) {}
    return false;
  }
  
  public boolean hasUri()
  {
    return this.uri != null;
  }
  
  public DataSource(URI uri, Proxy proxy)
  {
    this.uri = uri;
    this.proxy = proxy;
    // A non-empty scheme other than STRINGS[0] marks the source remote, while a missing or empty
    // scheme or STRINGS[0] leaves it local; in every case the key is the URI file name.
    if ((uri.getScheme() != null) && (uri.getScheme().length() > 0)) {
      if (!uri.getScheme().equalsIgnoreCase(STRINGS[0]))
      {
        this.remote = true;
      }
      else
      {
        this.remote = false;
        
        this.key = CryptoUtils.getFileName(uri);
      }
    }
    else {
      this.remote = false;
    }
    this.key = CryptoUtils.getFileName(uri);
  }
  
  public DataSource(URI uri)
  {
    this.uri = uri;
    if ((uri.getScheme() != null) && (uri.getScheme().length() > 0)) {
      if (!uri.getScheme().equalsIgnoreCase(STRINGS[0]))
      {
        this.remote = true;
      }
      else
      {
        this.remote = false;
        
        this.key = CryptoUtils.getFileName(uri);
      }
    }
    else {
      this.remote = false;
    }
    this.key = CryptoUtils.getFileName(uri);
  }
  
  /**
   * Sources built from bytes have no URI, so every method works from this array; with a null
   * array, getLength, getBase64Bytes and saveToFile throw NullPointerException.
   */
  public DataSource(byte[] data)
  {
    this.data = data;
  }
  
  public DataSource(DataContainer en)
    throws IOException, TransportException, ProviderException
  {
    this.data = en.getContent();
    this.key = en.getHeader().getKey();
  }
  
  public DataSource(BaseElement resourceInfo, Proxy proxy)
    throws ProviderException, URISyntaxException
  {
    // A fallback value is Base64-decoded and used as inline data, and the return skips storing the
    // proxy; otherwise the locator becomes the URI, and remote and key keep their defaults.
    if (resourceInfo.getFallback() != null)
    {
      PublicProvider pro = new PublicProvider();
      byte[] encKey = pro.b64ToBin(resourceInfo.getFallback().getValue());
      this.data = encKey;
      return;
    }
    else
    {
      this.uri = resourceInfo.getLocator().toUri();
    }
    this.proxy = proxy;
  }
  
  public InputStream openStream()
    throws FileNotFoundException, TransportException
  {
    if (hasUri())
    {
      if ((this.uri.getScheme() != null) && (this.uri.getScheme().length() > 0))
      {
        // Only these two schemes go over a connection; any other scheme, STRINGS[0] included, is
        // read as a local path.
        if ((this.uri.getScheme().equalsIgnoreCase(STRINGS[1])) || (this.uri.getScheme().equalsIgnoreCase(STRINGS[2])))
        {
          try
          {
            this.remote = true;
            
            return DataReader.openConnection(this.uri, this.proxy).getInputStream();
          }
          catch (IOException iex)
          {
            // Connection I/O failures become TransportException with code 1999, while a
            // FileNotFoundException from the local branches propagates unchanged.
            throw new TransportException(iex.getMessage(), 1999);
          }
        }
        return new BufferedInputStream(new FileInputStream(this.uri.getPath()));
      }
      return new BufferedInputStream(new FileInputStream(this.uri.getPath()));
    }
    // Byte-array sources yield null, so callers must check hasUri before using the stream.
    return null;
  }
  
  /**
   * Unlike openStream, this never opens a connection: the network schemes and byte-array sources
   * give null.
   */
  public FileInputStream openFileStream()
    throws FileNotFoundException, TransportException
  {
    if (hasUri())
    {
      if ((this.uri.getScheme() != null) && (this.uri.getScheme().length() > 0))
      {
        if (this.uri.getScheme().equalsIgnoreCase(STRINGS[1])) {
          return null;
        }
        if (this.uri.getScheme().equalsIgnoreCase(STRINGS[2])) {
          return null;
        }
        return new FileInputStream(this.uri.getPath());
      }
      return new FileInputStream(this.uri.getPath());
    }
    return null;
  }
  
  public byte[] getData()
  {
    // URI sources return null even if data is set; their content must be read through openStream.
    if (hasUri()) {
      return null;
    }
    return this.data;
  }
  
  public byte[] getBase64Bytes()
    throws ProviderException, IOException, TransportException
  {
    PublicProvider pro = new PublicProvider();
    // In-memory data is encoded directly; URI content is streamed through the encoder and the
    // stream is closed afterwards.
    if (!hasUri()) {
      return pro.binToB64Bytes(new ByteArrayInputStream(this.data));
    }
    InputStream input = openStream();
    byte[] encoded = pro.binToB64Bytes(input);
    input.close();
    return encoded;
  }
  
  public String saveToFile(File file)
    throws ProviderException, IOException, TransportException
  {
    PublicProvider pro = new PublicProvider();
    
    // The returned string comes from this SourceFile, not from the file that is written.
    SourceFile sourceFile = new SourceFile(1);
    
    InputStream in = null;
    if (hasUri())
    {
      in = openStream();
    }
    else
    {
      ByteArrayInputStream bais = new ByteArrayInputStream(this.data);
      in = bais;
    }
    // The file receives the Base64 text of the content, not the raw bytes, and any existing file
    // is overwritten.
    FileOutputStream fo = new FileOutputStream(file);
    pro.binToB64Bytes(in, fo);
    in.close();
    fo.close();
    return sourceFile.toString();
  }
  
  public int getLength()
    throws IOException, TransportException
  {
    if (hasUri())
    {
      InputStream is = openStream();
      // available() gives the bytes readable without blocking, which for a freshly opened local
      // file equals its size.
      int len = is.available();
      is.close();
      return len;
    }
    return this.data.length;
  }
  
  public byte[] computeHash()
    throws TransportException, ProviderException, IOException, NoSuchFieldException, ParserConfigurationException, SAXException, NoSuchAlgorithmException, XMLSecurityException
  {
    return hash(SupportedDigestAlgorithm.getDefault());
  }
  
  public byte[] hash(SupportedDigestAlgorithm algorithm)
    throws TransportException, ProviderException, IOException, NoSuchFieldException, ParserConfigurationException, SAXException, NoSuchAlgorithmException, XMLSecurityException
  {
    PublicProvider pro = new PublicProvider();
    if (!hasUri()) {
      return pro.hashMessage(this.data, algorithm);
    }
    InputStream input = openStream();
    try {
      // With a fragment, for example a URI ending in #id, the whole document is read and the
      // selected node is canonicalized without comments before hashing; without one, the raw
      // stream is hashed. The finally closes the stream on both paths and on errors.
      if ((this.uri.getFragment() != null) && (this.uri.getFragment().length() != 0)) {
        return XmlUtils.digestNode(CanonicalMode.C14N_OMMIT_COMMENTS, XmlUtils.selectFragment(this.uri.getFragment(), DataReader.readData(input)), algorithm);
      }
      return pro.hashMessage(input, algorithm);
    } finally {
      input.close();
    }
  }
  
  public byte[] getDigest()
    throws TransportException, ProviderException, IOException, NoSuchFieldException, ParserConfigurationException, SAXException, NoSuchAlgorithmException, XMLSecurityException
  {
    // Uses the same fragment rule as hash, but passes the fully buffered bytes, or the selected
    // fragment, to XmlUtils.digest, which takes no algorithm parameter.
    if (hasUri())
    {
      InputStream input = openStream();
      if ((this.uri.getFragment() == null) || (this.uri.getFragment().length() == 0))
      {
        byte[] buf = DataReader.readData(input);
        input.close();
        
        return XmlUtils.digest(buf);
      }
      byte[] buf = DataReader.readData(input);
      input.close();
      return XmlUtils.digest(XmlUtils.selectFragment(this.uri.getFragment(), buf));
    }
    return XmlUtils.digest(this.data);
  }
  
  public String computeHashBase64()
    throws ProviderException, IOException, TransportException, NoSuchAlgorithmException, NoSuchFieldException, ParserConfigurationException, SAXException, XMLSecurityException
  {
    PublicProvider pro = new PublicProvider();
    
    // Base64 text of the digest made with SupportedDigestAlgorithm.getDefault().
    return pro.binToB64(computeHash());
  }
  
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    if (this.connection != null)
    {
      this.connection.disconnect();
      this.connection = null;
    }
  }
  
  public String getKey()
  {
    return this.key;
  }
  
  public URI getUri()
  {
    return this.uri;
  }
  
  public Proxy getProxy()
  {
    return this.proxy;
  }
}
