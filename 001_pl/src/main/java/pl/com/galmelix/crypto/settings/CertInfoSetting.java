/*
 * Carries a certificate's subject, issuer and serial number as strings and moves them to and from
 * XML. Each instance picks its three element names from TAG_NAMES when it is built: the
 * no-argument constructor, which parse uses, takes indexes 5, 7 and 4, while the KeyCertInfo
 * constructor takes 3, 6 and 1 and copies the certificate's values. encode writes TAG_NAMES[2]
 * first and TAG_NAMES[0] last, with the values in between. Both encode and parse take a different
 * path when Settings.getNodes() returns null.
 */
package pl.com.galmelix.crypto.settings;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSerializer;
import pl.com.galmelix.xml.XmlWriter;

public class CertInfoSetting {
   public static final String TOKEN;
   /**
    * The tag names are per-instance fields, not constants, so an object built from KeyCertInfo
    * encodes with different TAG_NAMES indexes than the ones parse matches against.
    */
   private String subjectTag;
   private String issuerTag;
   private String serialTag;
   private String subject;
   private String issuer;
   private String serial;
   /**
    * Eight names, filled by the static initializer; index 0 doubles as TOKEN.
    */
   private static final String[] TAG_NAMES;

   public String getIssuer() {
      return this.issuer;
   }

   public void setIssuer(String issuer) {
      this.issuer = issuer;
   }

   public String getSerial() {
      return this.serial;
   }

   public void setSerial(String serial) {
      this.serial = serial;
   }

   public String getSubject() {
      return this.subject;
   }

   public void setSubject(String subject) {
      this.subject = subject;
   }

   /**
    * A null field is skipped, so an instance with no values yields only the two outer writes. When
    * settings nodes exist, issuer, serial and subject are written in that order. Each present
    * value goes through writeEscaped between writeIndentedValue and writeTag calls that use its
    * element name.
    */
   public byte[] encode(String encoding) throws Exception {
      XmlWriter w = new XmlWriter("", encoding);
      BaseXmlNode[] settingsNodes = Settings.getNodes();
      w.writeIndentedValue(TAG_NAMES[2], true);
      // without settings nodes only the subject element is written, guarded by the issuer
      String next = this.issuer;
      if (settingsNodes != null) {
         if (next != null) {
            w.writeIndentedValue(this.issuerTag, false);
            w.writeEscaped(this.issuer);
            w.writeTag(this.issuerTag);
         }

         next = this.serial;
         if (next != null) {
            w.writeIndentedValue(this.serialTag, false);
            w.writeEscaped(this.serial);
            w.writeTag(this.serialTag);
         }

         next = this.subject;
      }

      if (next != null) {
         w.writeIndentedValue(this.subjectTag, false);
         w.writeEscaped(this.subject);
         w.writeTag(this.subjectTag);
      }

      w.writeTag(TAG_NAMES[0]);
      return w.toByteArray();
   }

   public CertInfoSetting() {
      this.subjectTag = TAG_NAMES[5];
      this.issuerTag = TAG_NAMES[7];
      this.serialTag = TAG_NAMES[4];
      this.subject = null;
      this.issuer = null;
      this.serial = null;
   }

   public CertInfoSetting(KeyCertInfo certInfo) {
      this.subjectTag = TAG_NAMES[3];
      this.issuerTag = TAG_NAMES[6];
      this.serialTag = TAG_NAMES[1];
      this.subject = null;
      this.issuer = null;
      this.serial = null;
      // The fields are nulled first and then set through the setters, so whatever KeyCertInfo
      // returns, null included, becomes the stored value.
      this.setIssuer(certInfo.getBasicIssuer());
      this.setSubject(certInfo.getBasicSubject());
      this.setSerial(certInfo.getSerial());
   }

   /**
    * With settings nodes present, every child is scanned and its local name is compared with the
    * instance's subject, serial and issuer tags. A later element with the same name overwrites an
    * earlier value. Children with a null local name, such as text nodes, are passed over.
    */
   public static CertInfoSetting parse(Node node) throws XmlException {
      CertInfoSetting s = new CertInfoSetting();
      BaseXmlNode[] settingsNodes = Settings.getNodes();
      NodeList nodes = node.getChildNodes();
      int index = 0;

      while(index < nodes.getLength()) {
         String localName = nodes.item(index).getLocalName();
         if (settingsNodes != null) {
            if (localName != null) {
               if (localName.equals(s.subjectTag)) {
                  // Only the element's first child node supplies the value.
                  s.setSubject(XmlSerializer.passThrough(nodes.item(index).getChildNodes().item(0).getNodeValue()));
               }

               if (localName.equals(s.serialTag)) {
                  s.setSerial(XmlSerializer.passThrough(nodes.item(index).getChildNodes().item(0).getNodeValue()));
               }

               if (localName.equals(s.issuerTag)) {
                  s.setIssuer(XmlSerializer.passThrough(nodes.item(index).getChildNodes().item(0).getNodeValue()));
               }
            }
         } else if (localName.equals(s.subjectTag)) {
            // without settings nodes only the first element is read, into the issuer
            s.setIssuer(XmlSerializer.passThrough(nodes.item(index).getChildNodes().item(0).getNodeValue()));
         }

         ++index;
         // Without settings nodes the scan stops after the first child, whatever its name.
         if (settingsNodes == null) {
            break;
         }
      }

      return s;
   }

   static {
      // the names come from two XOR-masked blocks of length-prefixed parts
      String[] names = new String[8];
      int count = 0;
      String encoded = "";
      int length = encoded.length();
      // position starts at -1, so the first part spans 0 to 13. The character at 14 gives the next
      // part's length, and the pre-increment moves the next part to start at 15.
      int partLength = 14;
      int position = -1;
      int seed = 32;
      boolean secondBlock = false;

      while(length > 0) {
         ++position;
         char[] chars = encoded.substring(position, position + partLength).toCharArray();
         int index = 0;

         do {
            int mask;
            switch(index % 7) {
            case 0:
               mask = 20;
               break;
            case 1:
               mask = 103;
               break;
            case 2:
               mask = 47;
               break;
            case 3:
               mask = 106;
               break;
            case 4:
               mask = 17;
               break;
            case 5:
               mask = 87;
               break;
            default:
               mask = 64;
            }

            // Each character's key is seed ^ mask, with mask chosen by index mod 7; seed is 32 for
            // the first block and 7 for the second.
            chars[index] = (char)(chars[index] ^ (seed ^ mask));
            ++index;
         } while(index < chars.length);

         // count is not reset between blocks, so the second block's names follow the first block's
         // in the array.
         names[count++] = new String(chars).intern();
         position += partLength;
         if (position < length) {
            partLength = encoded.charAt(position);
            continue;
         }

         // When the first block runs out, the second is loaded once with its own first length of 6
         // and seed 7; after it is used up the loop ends.
         if (secondBlock) {
            break;
         }

         secondBlock = true;
         encoded = "";
         length = encoded.length();
         partLength = 6;
         position = -1;
         seed = 7;
      }

      TAG_NAMES = names;
      TOKEN = TAG_NAMES[0];
   }
}
