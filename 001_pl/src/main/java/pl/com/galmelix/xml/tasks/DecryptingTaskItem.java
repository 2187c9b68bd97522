package pl.com.galmelix.xml.tasks;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlWriter;

/** Элемент типа DecryptingTaskItem.
 * <br> Item of type DecryptingTaskItem.
 * <br> Element tipu DecryptingTaskItem. */
public class DecryptingTaskItem extends BaseXmlNode {
	
	public static final String ELEMENT_NAME;

  /** The encrypted data. */
  private EncryptedData encryptedData = null;
  /** The decrypted data. */
  private DecryptedData decryptedData = null;
  /** The result. */
  private Result result;
  /** The description. */
  private Description description = null;
  /** The id. */
  private String itemId = null;

  public DecryptedData getDecryptedData() {
    return decryptedData;
  }
  public void setDecryptedData(DecryptedData decryptedData) {
    this.decryptedData = decryptedData;
  }
  public Result getResult() {
    return result;
  }
  public void setResult(Result result) {
    this.result = result;
  }
  public Description getDescription() {
    return description;
  }
  public void setDescription(Description description) {
    this.description = description;
  }
  /** Возвращает Id элемента.
   * <br> Returns the Id of element.
   * <br> Povertaє Id elementa. 
   * @return the Id of element.
   * Id elementa. */
  public String getId() {
    return itemId;
  }
  /** Устанавливает Id элемента.
   * <br> Sets the Id of element.
   * <br> Vstanovljuє Id elementa. 
   * @param Id the Id
   * Id */
  public void setId(String Id) {
    this.itemId = Id;
  }
  public EncryptedData getEncryptedData() {
    return encryptedData;
  }
  public void setEncryptedData(EncryptedData encryptedData) {
    this.encryptedData = encryptedData;
  }
  
  /** Создание и инициализация объекта DecryptingTaskItem 
   * на основе данных из узла в дереве DOM, созданного по-разпаковщиком XML.
   * <br> Creating and initializing of the object DecryptingTaskItem
   * based on data from the node in DOM tree created by an XML parser. <br>
   * Stvorennja i initsialtizazii objekta DecryptingTaskItem
   *  osnovi danih iz vuzla u dereve DOM, stvorennomu rozparshuvashem XML. <br> */
  public static DecryptingTaskItem decode(Node node) throws XmlException {
    DecryptingTaskItem decryptingTaskItem = new DecryptingTaskItem();
    final boolean uninitialized = DataObject.isUninitialized();
    {
      decryptingTaskItem.setNode(node);
      NamedNodeMap map = node.getAttributes();
      Node stateObj = map.getNamedItem(lookupStrings[0]);
      // with the flag set the children are read from the attribute node
      Node childSource = stateObj;
      if (!uninitialized) {
        if (stateObj != null) {
          decryptingTaskItem.setId(map.getNamedItem(lookupStrings[0]).getNodeValue());
        }
        childSource = node;
      }
      NodeList childNodes = childSource.getChildNodes();
      for(int i = 0; i < childNodes.getLength(); i++) {
        if (uninitialized) break;
        final String tagName = childNodes.item(i).getLocalName();
        if (tagName != null) {
          if (tagName.equals(lookupStrings[6])) {
            DecryptedData decryptedData =
            DecryptedData.decode(childNodes.item(i));
          	decryptingTaskItem.setDecryptedData(decryptedData);
          } else if (childNodes.item(i).getLocalName().equals(lookupStrings[3])) {
            EncryptedData encryptedData =
            EncryptedData.decode(childNodes.item(i));
            decryptingTaskItem.setEncryptedData(encryptedData);
          }
        }
      }
      if (childNodes.getLength() == 0) {
        // no children - malformed XML
        throw new XmlException(lookupStrings[4]);
      }
    }
    return decryptingTaskItem;
  }
  	
  public byte[] encodeXML(String indent, String encoding) {  	
    XmlWriter writer = new XmlWriter(indent, encoding);
    {
    	writer.writeIndented(lookupStrings[5]);
    	writer.writeAttribute(lookupStrings[0], itemId);
    	writer.writeBlankLine(ready);	
    	writer.writeRawBytes(encryptedData.encodeXML(indent+"", encoding));    
    	writer.writeRawBytes(decryptedData.encodeXML(indent+"", encoding));    
    	Result result = getResult();
    	if (null != result) {
    	  writer.writeRawBytes(result.encodeXML(indent+"", encoding));    
      }    
      if (null != description) {
    	  writer.writeRawBytes(description.encodeXML(indent+"", encoding));    
      }    
    	writer.writeTag(lookupStrings[2]);
    }
    return writer.toByteArray();
  }

  private static final String[] lookupStrings;
  // decodes the lookup strings
  static {
   String[] s = new String[7];
   int n = 0;
   String q = "";
   int s2 = q.length();
   char v = 2;
   int k = -1;
   int o = 2;
   boolean secondPart = false;
   while (s2 > 0){
   k++;
   char[] c = q.substring(k, k + v).toCharArray();
   int h = 0;
   do {
    c[h] = (char)(c[h] ^ (o ^ (h%7==0 ? 112 : (h % 7==1 ? 50: (h%7==2 ? 23: (h%7==3 ? 47: (h%7==4 ? 86: (h%7==5 ? 101: 26))))))));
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
   v = 18;
   o = 124;
   secondPart = true;
   }
   lookupStrings = s;
   ELEMENT_NAME = lookupStrings[2];
  }
}
