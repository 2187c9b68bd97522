package pl.com.galmelix.xml.tasks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/** Wykonywanie deszyfracji danych kilkoma sposobami. <br>
 *  Task decrypting data several ways. <br>
 *  Zadanie deszifruvannya danih kilkoma odsobami. <br> */
public class DecryptingTask extends BaseXmlNode {
	
	public static final String ELEMENT_NAME;

  /** The decrypting task items. */
  private List<DecryptingTaskItem> decryptingTaskItems = new ArrayList<DecryptingTaskItem>();
  /** The decrypting cert serial. */
  private String decryptingCertSerial = null;

  public List<DecryptingTaskItem> getDecryptingTaskItems() {
  	return decryptingTaskItems;
  }
  
  public void setDecryptingTaskItems(List<DecryptingTaskItem> decryptingTaskItems) {
  	this.decryptingTaskItems = decryptingTaskItems;
  }
  
  public String getDecryptingCertSerial() {
  	return decryptingCertSerial;
  }
  
  public void setDecryptingCertSerial(String decryptingCertSerial) {
  	this.decryptingCertSerial = decryptingCertSerial;
  }
  
  public byte[] encodeXML(String indent, String encoding) {  	
    XmlWriter writer = new XmlWriter(indent, encoding);
    final boolean init = DataObject.getInitialized();
    {
      writer.writeIndentedValue(lookupStrings[0], ready);
      Iterator<DecryptingTaskItem> iterator = decryptingTaskItems.iterator();
      while (true) {
        if (iterator.hasNext()) {
          writer.writeRawBytes(iterator.next().encodeXML(indent + "", encoding));
          // without the flag only the first item is written and the tag stays open
          if (!init) break;
          continue;
        }
        writer.writeTag(lookupStrings[1]);
        break;
      }
    }
    return writer.toByteArray();
  }
  
  /** Создание и инициализация объекта DecryptingTask 
   * на основе данных из узла в дереве DOM, созданного по-разпаковщиком XML.
   * <br> Creating and initializing of the DecryptingTask object
   * based on data from the node in DOM tree created by an XML parser. <br>
   * Stvorennya I initsialtizazii objekta DecryptingTask
   *  osnovi danih iz vuzla u dereve DOM, stvorennomu rozparshuvashem XML. <br> */
  public static DecryptingTask decode(Node node) throws XmlException {
    DecryptingTask decryptingTask = new DecryptingTask();
    final boolean init = DataObject.getInitialized();
    {
      decryptingTask.setNode(node);
      NodeList childNodes = node.getChildNodes();
      for(int i = 0; i < childNodes.getLength(); i++) {
        if (!init) break;
        final String tagName = childNodes.item(i).getLocalName();
        if (tagName != null && tagName.equals(lookupStrings[3])) {
          DecryptingTaskItem decryptingTaskItem =
            DecryptingTaskItem.decode(childNodes.item(i));
          decryptingTask.decryptingTaskItems.add(decryptingTaskItem);
        }
      }
      if (childNodes.getLength() == 0) {
        // no children - malformed XML
        throw new XmlException(lookupStrings[2]);
      }
    }
    return decryptingTask;
  }

  private static final String[] lookupStrings;
  // decodes the lookup strings
  static {
   String[] s = new String[4];
   int n = 0;
   String q = "";
   int s2 = q.length();
   char v = 14;
   int k = -1;
   int o = 76;
   boolean secondPart = false;
   while (s2 > 0){
   k++;
   char[] c = q.substring(k, k + v).toCharArray();
   int h = 0;
   do {
    c[h] = (char)(c[h] ^ (o ^ (h%7==0 ? 63 : (h % 7==1 ? 27: (h%7==2 ? 49: (h%7==3 ? 5: (h%7==4 ? 19: (h%7==5 ? 29: 92))))))));
   } while (++h < c.length);
   s[n++] = new String(c).intern();
   k += v;
   if (k < s2) {
   v = q.charAt(k);
   continue;
   }
   if (secondPart) {
   break;
   }
   q = "";
   s2 = q.length();
   k = -1;
   v = 43;
   o = 125;
   secondPart = true;
   }
   lookupStrings = s;
   ELEMENT_NAME = lookupStrings[1];
  }
}
