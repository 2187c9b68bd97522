/*
 * Holds the parts of a certificate description (subject, issuer, serial, validity bounds and a
 * base64 binary) and converts them to and from an XML element. encode writes an opening element
 * named rootName, then each set child's own encoding in a fixed order, then a closing tag. decode
 * walks the element's direct children, matches each local name against entries of the strings
 * table, and stores the decoded child through the matching setter. Both methods read
 * Guard.isEnabled() once and take different paths on it. The strings table and rootName are filled
 * once by the static initializer and used by both directions.
 */
package pl.com.galmelix.xml.block;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.Base64Binary;
import pl.com.galmelix.xml.tasks.Issuer;
import pl.com.galmelix.xml.tasks.Serial;
import pl.com.galmelix.xml.tasks.Subject;
import pl.com.galmelix.xml.tasks.ValidFrom;
import pl.com.galmelix.xml.tasks.ValidTo;

public class CertificateInfo2
  extends BaseXmlNode
{
  private Subject subject = null;
  private Issuer issuer = null;
  private Serial serial = null;
  private Base64Binary binary = null;
  private ValidFrom validFrom = null;
  private ValidTo validTo = null;
  
  public Base64Binary getBinary()
  {
    return this.binary;
  }
  
  public void setBinary(Base64Binary binary0)
  {
    this.binary = binary0;
  }
  
  public Issuer getIssuer()
  {
    return this.issuer;
  }
  
  public void setIssuer(Issuer issuer0)
  {
    this.issuer = issuer0;
  }
  
  public Serial getSerial()
  {
    return this.serial;
  }
  
  public void setSerial(Serial serial0)
  {
    this.serial = serial0;
  }
  
  public Subject getSubject()
  {
    return this.subject;
  }
  
  public void setSubject(Subject subject0)
  {
    this.subject = subject0;
  }
  
  public ValidFrom getValidFrom()
  {
    return this.validFrom;
  }
  
  public void setValidFrom(ValidFrom validFrom0)
  {
    this.validFrom = validFrom0;
  }
  
  public ValidTo getValidTo()
  {
    return this.validTo;
  }
  
  public void setValidTo(ValidTo validTo0)
  {
    this.validTo = validTo0;
  }
  
  /**
   * Subject, issuer and serial are dereferenced without a null check, so they must be set before
   * calling; a null one raises NullPointerException here.
   */
  public byte[] encode(String indent, String encoding)
  {
    XmlWriter writer = new XmlWriter(indent, encoding);
    boolean h = Guard.isEnabled();
    // Paired with writeTag(rootName) at the end, so every child encoding written in between lands
    // inside this element.
    writer.writeIndentedValue(rootName, ready);
    writer.writeRawBytes(this.subject.encodeXML(indent + "", encoding));
    writer.writeRawBytes(this.issuer.encodeXML(indent + "", encoding));
    writer.writeRawBytes(this.serial.encodeXML(indent + "", encoding));
    // The validity bounds are written only when the Guard flag is true and the field is set; with
    // the flag false they are left out even if present.
    if (h) {
      if (this.validFrom != null) {
        writer.writeRawBytes(this.validFrom.encodeXML(indent, encoding));
      }
    }
    if (h) {
      if (this.validTo != null) {
        writer.writeRawBytes(this.validTo.encodeXML(indent, encoding));
      }
    }
    // The binary is optional and is written whenever it is set, whatever the flag.
    if (this.binary != null) {
      writer.writeRawBytes(this.binary.encodeXML(indent + "", encoding));
    }
    writer.writeTag(rootName);
    return writer.toByteArray();
  }
  
  /**
   * Any exception raised inside, including one from a child decoder, is replaced by an
   * XmlException built from strings[4], rootName and strings[0], so the original cause is not
   * passed on.
   */
  public static CertificateInfo2 decode(Node knowNodeIn)
    throws XmlException
  {
    boolean h = Guard.isEnabled();
    try
    {
      CertificateInfo2 result = new CertificateInfo2();
      result.setNode(knowNodeIn);
      NodeList childNodes = knowNodeIn.getChildNodes();
      for (int i = 0; i < childNodes.getLength(); i++)
      {
        String local = childNodes.item(i).getLocalName();
        // Text and comment children have a null local name; with the flag on they are skipped
        // before any comparison.
        if (h)
        {
          if (local == null) {
            continue;
          }
          local = childNodes.item(i).getLocalName();
        }
        boolean matches = local.equals(strings[5]);
        if (h)
        {
          // The name checks run in turn and the first match wins, with continue moving to the next
          // child; a repeated child element overwrites the earlier value through its setter.
          if (matches)
          {
            Subject sub = Subject.decode(childNodes.item(i));
            result.setSubject(sub);
            continue;
          }
          matches = childNodes.item(i).getLocalName().equals(strings[6]);
          if (matches)
          {
            Issuer issuer = Issuer.decode(childNodes.item(i));
            result.setIssuer(issuer);
            continue;
          }
          matches = childNodes.item(i).getLocalName().equals(strings[1]);
          if (matches)
          {
            Serial serial = Serial.decode(childNodes.item(i));
            result.setSerial(serial);
            continue;
          }
          matches = childNodes.item(i).getLocalName().equals(strings[7]);
          if (matches)
          {
            ValidFrom vf = ValidFrom.decode(childNodes.item(i));
            result.setValidFrom(vf);
            continue;
          }
          matches = childNodes.item(i).getLocalName().equals(strings[2]);
          if (matches)
          {
            ValidTo vt = ValidTo.decode(childNodes.item(i));
            result.setValidTo(vt);
            continue;
          }
          // With the flag off this whole block is skipped, so matches still holds the strings[5]
          // comparison when it reaches the binary check below.
          matches = childNodes.item(i).getLocalName().equals(strings[8]);
        }
        if (matches)
        {
          Base64Binary bin = Base64Binary.decode(childNodes.item(i));
          result.setBinary(bin);
        }
        // With the flag off the loop ends after the first child.
        if (!h) {
          break;
        }
      }
      // Fields whose elements were absent stay null, so encode on this result fails unless
      // subject, issuer and serial were all present.
      return result;
    }
    catch (Exception ex)
    {
      throw new XmlException(strings[4] + rootName + strings[0]);
    }
  }
  
  private static final String[] strings;
  public static String rootName;
  
  // decodes the packed string tables
  static
  {
    // Each chunk of packed is XORed character by character with seed ^ mask, where mask cycles
    // with k % 7; for example at k = 3 with seed 76 the key is 76 ^ 63 = 115. After a chunk, the
    // next character of packed gives the next chunk's length. Slots that are never reached stay
    // null.
    String[] decoded = new String[9];
    int count = 0;
    String packed = "";
    int packedLength = "".length();
    int chunkLength = 5;
    int seed = 76;
    boolean secondTable = false;
    int pos = -1;
    for (; packedLength > 0;)
    {
      pos++;
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int k = 0;
      do
      {
        int mask;
        switch (k % 7)
        {
        case 0: 
          mask = 89;
          break;
        case 1: 
          mask = 92;
          break;
        case 2: 
          mask = 106;
          break;
        case 3: 
          mask = 63;
          break;
        case 4: 
          mask = 59;
          break;
        case 5: 
          mask = 103;
          break;
        default: 
          mask = 89;
          break;
        }
        chars[k] = ((char)(chars[k] ^ (seed ^ mask)));
        k++;
      }
      while (k < chars.length);
      decoded[count++] = new String(chars).intern();
      pos += chunkLength;
      // pos now points at the length character that follows the chunk just decoded.
      if (pos < packedLength)
      {
        chunkLength = packed.charAt(pos);
        continue;
      }
      // Once the second table has been consumed, decoding stops.
      if (secondTable) {
        break;
      }
      // the remaining entries come from a second table with its own seed
      secondTable = true;
      packed = "";
      packedLength = "".length();
      chunkLength = 9;
      seed = 73;
      pos = -1;
    }
    strings = decoded;
    // rootName is a public, non-final static field, so other code may reassign it after this runs.
    rootName = strings[3];
  }
}
