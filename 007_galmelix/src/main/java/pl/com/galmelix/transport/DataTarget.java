/*
 * Represents where output bytes go: an in-memory ByteArrayOutputStream or a file named by a URI
 * path. Callers get the stream from openOutput, write to it, and then read buffered results with
 * getBytes. For a URI target, usesBuffer tells which kind it is, and the two schemes in STRINGS
 * mark the buffered ones. The data and name fields are values set by callers and are not tied to
 * the stream.
 */
package pl.com.galmelix.transport;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.xml.element.BaseElement;

public class DataTarget
{
  private URI uri = null;
  /**
   * The constructors create this only for targets without a URI; for URI targets with a buffered
   * scheme, openOutput creates it.
   */
  private ByteArrayOutputStream buffer = null;
  private OutputStream output = null;
  private byte[] data = null;
  private String name = null;
  private static final String[] STRINGS;
  
  // XOR-encoded string table, decoded once at class load
  static
  {
    int[] mask = { 76, 76, 24, 77, 39 };
    STRINGS = new String[] { decode("", mask), decode("", mask) };
  }
  
  private static String decode(String text, int[] mask)
  {
    char[] chars = text.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      chars[i] = (char)(chars[i] ^ mask[i % 5]);
    }
    return new String(chars).intern();
  }
  
  public boolean hasUri()
  {
    return this.uri != null;
  }
  
  public DataTarget(BaseElement resourceInfo)
    throws URISyntaxException
  {
    // A fallback keeps the result in memory instead of writing it to the locator, and the name is
    // cleared.
    if (resourceInfo.getFallback() != null)
    {
      this.buffer = new ByteArrayOutputStream();
      this.name = null;
    }
    else
    {
      this.uri = resourceInfo.getLocator().toUri();
    }
  }
  
  public DataTarget(URI uri)
  {
    this.uri = uri;
  }
  
  public DataTarget()
  {
    this.buffer = new ByteArrayOutputStream();
  }
  
  public OutputStream openOutput()
    throws TransportException, IOException
  {
    if (hasUri())
    {
      if ((this.uri.getScheme() != null) && (this.uri.getScheme().length() > 0))
      {
        // These two schemes get a fresh buffer on each call, which discards bytes from an earlier
        // open; any other scheme opens and truncates the file at the URI path.
        if ((this.uri.getScheme().equalsIgnoreCase(STRINGS[0])) || (this.uri.getScheme().equalsIgnoreCase(STRINGS[1])))
        {
          this.buffer = new ByteArrayOutputStream();
        }
        else
        {
          this.output = new FileOutputStream(this.uri.getPath());
          return this.output;
        }
        this.output = this.buffer;
        return this.output;
      }
      // A URI with no scheme, such as a bare path, is written as a file at that path.
      if (this.uri != null)
      {
        this.output = new FileOutputStream(this.uri.getPath());
        return this.output;
      }
      this.output = this.buffer;
      return this.output;
    }
    // Targets without a URI return the buffer made by a constructor, so repeated calls keep
    // appending to the same bytes.
    this.output = this.buffer;
    return this.output;
  }
  
  /**
   * File-backed URI targets give null; a buffered URI target needs openOutput to have been called
   * first, because that is where its buffer is created.
   */
  public byte[] getBytes()
  {
    if (hasUri())
    {
      if (usesBuffer()) {
        return this.buffer.toByteArray();
      }
      return null;
    }
    return this.buffer.toByteArray();
  }
  
  public URI getUri()
  {
    return this.uri;
  }
  
  protected void finalize()
    throws Throwable
  {
    super.finalize();
    // Closes the stream that openOutput last returned when the object is collected.
    if (this.output != null) {
      this.output.close();
    }
  }
  
  public boolean usesBuffer()
  {
    // Decides from the URI scheme alone, so it is false for targets without a URI even though
    // those write to a buffer.
    if (hasUri())
    {
      if ((this.uri.getScheme() != null) && (this.uri.getScheme().length() > 0))
      {
        if (this.uri.getScheme().equalsIgnoreCase(STRINGS[0])) {
          return true;
        }
        if (this.uri.getScheme().equalsIgnoreCase(STRINGS[1])) {
          return true;
        }
      }
    }
    return false;
  }
  
  public byte[] getData()
  {
    return this.data;
  }
  
  public void setData(byte[] data)
  {
    this.data = data;
  }
  
  public String getName()
  {
    return this.name;
  }
  
  public void setName(String name)
  {
    this.name = name;
  }
}
