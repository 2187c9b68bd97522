package pl.com.galmelix.xml.tasks.elements;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.tasks.AbstractSigningItem;
import pl.com.galmelix.xml.tasks.DataTimeStampToAttach;
import pl.com.galmelix.xml.tasks.SigningResult;
import pl.com.galmelix.xml.tasks.XMLDSigTransforms;

public class SigningItem extends AbstractSigningItem{
   private static final long serialVersionUID = -8665451621654089573L;
   private static final String[] strings;
   public static final String namespace;
   private String identifier;
   private XMLDSigTransforms transforms;
   private DataTimeStampToAttach timeStamp;
   private Digest digest;
   private TaskRequest keyValue;

   public SigningItem() {
      this.identifier = null;
      this.transforms = null;
      this.timeStamp = null;
      this.digest = null;
      this.keyValue = null;
   }

   public String getIdentifier() {
      return this.identifier;
   }

   public void setIdentifier(final String identifier) {
      this.identifier = identifier;
   }

   public XMLDSigTransforms getTransforms() {
      return this.transforms;
   }

   public void setTransforms(final XMLDSigTransforms transforms) {
      this.transforms = transforms;
   }

   public DataTimeStampToAttach getTimeStamp() {
      return this.timeStamp;
   }

   public void setTimeStamp(final DataTimeStampToAttach timeStamp) {
      this.timeStamp = timeStamp;
   }

   public Digest getDigest() {
      return this.digest;
   }

   public void setDigest(final Digest digest) {
      this.digest = digest;
   }

   public TaskRequest getKeyValue() {
      return this.keyValue;
   }

   public void setKeyValue(final TaskRequest keyValue) {
      this.keyValue = keyValue;
   }

   public byte[] encodeItem(final String indent, final String encoding) {
      final int[] ready = TaskRequest.getState();
      final XmlWriter xmlWriter = new XmlWriter(indent, encoding);
      xmlWriter.writeIndented(SigningItem.strings[3]);
      if (ready != null) {
         if (this.identifier != null) {
            xmlWriter.writeAttribute(SigningItem.strings[1], this.identifier);
         }
         xmlWriter.writeBlankLine(true);
         xmlWriter.writeRawBytes(this.transforms.encodeXML(indent + "", encoding));
         if (this.timeStamp != null) {
            xmlWriter.writeRawBytes(this.timeStamp.encodeXML(indent + "", encoding));
         }
         xmlWriter.writeRawBytes(this.digest.encode(indent + "", encoding));
         xmlWriter.writeRawBytes(this.keyValue.encode(indent + "", encoding));
      }
      if (this.uri != null) {
         xmlWriter.writeRawBytes(this.uri.encodeXML(indent + "", encoding));
      }
      xmlWriter.writeTag(SigningItem.strings[7]);
      final byte[] bytes = xmlWriter.toByteArray();
      if (ready == null) {
         BaseXmlNode.setStrings(new String[4]);
      }
      return bytes;
   }

   public static SigningItem decode(final Node baseNode) throws XmlException {
      final SigningItem xmlObject = new SigningItem();
      final int[] state = TaskRequest.getState();
      xmlObject.setNode(baseNode);
      final NamedNodeMap attrs = baseNode.getAttributes();
      Node setting = attrs.getNamedItem(SigningItem.strings[8]);
      if (state != null) {
         if (setting != null) {
            xmlObject.setIdentifier(attrs.getNamedItem(SigningItem.strings[8]).getNodeValue());
         }
         setting = baseNode;
      }
      final NodeList nodeList = setting.getChildNodes();
      for (int i = 0; i < nodeList.getLength() && state != null; ++i) {
         final String localName = nodeList.item(i).getLocalName();
         if (localName == null) {
            continue;
         }
         if (localName.equals(SigningItem.strings[2])) {
            final XMLDSigTransforms transformsNode = XMLDSigTransforms.decode(nodeList.item(i));
            xmlObject.setTransforms(transformsNode);
         }
         else if (nodeList.item(i).getLocalName().equals(SigningItem.strings[6])) {
            final DataTimeStampToAttach timeStampNode = DataTimeStampToAttach.decode(nodeList.item(i));
            xmlObject.setTimeStamp(timeStampNode);
         }
         else if (nodeList.item(i).getLocalName().equals(SigningItem.strings[9])) {
            final SigningResult resultNode = SigningResult.decode(nodeList.item(i));
            xmlObject.setSigningResult(resultNode);
         }
         else if (nodeList.item(i).getLocalName().equals(SigningItem.strings[5])) {
            final Digest digestNode = Digest.decode(nodeList.item(i));
            xmlObject.setDigest(digestNode);
         }
         else if (nodeList.item(i).getLocalName().equals(SigningItem.strings[0])) {
            xmlObject.setKeyValue(TaskRequest.parse(nodeList.item(i)));
         }
      }
      if (nodeList.getLength() == 0) {
         throw new XmlException(SigningItem.strings[4]);
      }
      return xmlObject;
   }

   static {
      final String[] decoded = new String[10];
      int count = 0;
      String encoded = "";
      int length = "".length();
      char chunkLength = '\u000e';
      int position = -1;
      int key = 8;
      boolean lastPart = false;
      while (length > 0) {
         ++position;
         final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
         int index = 0;
         // every character is xored with the part key and a mask cycling over seven positions
         do {
            final int mask;
            switch (index % 7) {
               case 0:
                  mask = 108;
                  break;
               case 1:
                  mask = 117;
                  break;
               case 2:
                  mask = 81;
                  break;
               case 3:
                  mask = 42;
                  break;
               case 4:
                  mask = 116;
                  break;
               case 5:
                  mask = 111;
                  break;
               default:
                  mask = 110;
                  break;
            }
            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         position += chunkLength;
         if (position < length) {
            chunkLength = encoded.charAt(position);
            continue;
         }
         if (lastPart) {
            break;
         }
         encoded = "";
         length = "".length();
         chunkLength = '\u0002';
         position = -1;
         key = 89;
         lastPart = true;
      }
      strings = decoded;
      namespace = strings[7];
   }
}
