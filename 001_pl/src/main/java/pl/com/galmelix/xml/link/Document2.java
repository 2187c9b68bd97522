/*
 * Builds a Document2 from a DOM node by scanning its child elements. Children whose local name
 * matches one label are parsed into Link objects and appended in document order, and a child
 * matching another label becomes the info element. A static switch, shared with Link and Request,
 * decides whether children are read at all. The static initializer turns the switch off when the
 * class loads.
 */
package pl.com.galmelix.xml.link;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;

public class Document2 extends BaseXmlNode
{
 /**
  * Stays null unless a matching child is found; a later match replaces an earlier one.
  */
 private LinkElement info = null;
 /**
  * getLinks returns this live list, so callers can mutate it.
  */
 private List<Link> links = new ArrayList<Link>();
 
 /*
  * Start obfuscator string decryption
  */
 
 // Shared parsing switch; parsing only reads child elements while it is off
 private static boolean enabled; 

 private final static String[] labels;
      
 static{
	String[] strings=new String[3];
	int counter=0;
	String salt =  "" ;
	int i=-1;
	int num= 12;
	int length=salt.length();
	// Runs at class load, so the first parse call reads children.
	Document2.setEnabled(false);
	char c= '9';
	for (; length > 0;) {
		i++;
		char[] base= salt.substring(i, i+c).toCharArray();
		int z=0;
		do {
			int value;
			switch(z%7){
				case 0:value=118;break;
				case 1:value=16;break;
				case 2:value=119;break;
				case 3:value=110;break;
				case 4:value=102;break;
				case 5:value=68;break;
				default:value=8;
			}
			base[z]=(char) (base[z]^(num^value));
			z++;
		} while (z < base.length);
		strings[counter++]=new String(base).intern();
		i+=c;
		if (i >= length) {
			break;
		}
		c = salt.charAt(i);
	}
	labels=strings;
  }

/*
 * End obfuscator string decryption
 */

	public LinkElement getInfo() {
		return info;
	}

	public void setInfo(LinkElement info) {
		this.info = info;
	}
	
	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}

	
	public static Document2 parse(Node n) throws XmlException
	{
		Document2 c = new Document2();
		 // The switch is read once here, so if Link.parse flips it mid-scan, the current loop
		 // keeps going.
		 boolean newvar=isDisabled();
		c.setNode(n);
        NodeList nodes = n.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++)
        {
        	if(!newvar) break;
        	String name = nodes.item(i).getLocalName();
        	if(name == null) continue;
        	name = nodes.item(i).getLocalName();
        	if (name.equals(labels[2]))
        	{
        		Link t = Link.parse(nodes.item(i));
        		c.links.add(t); 
        	}
        	if (nodes.item(i).getLocalName().equals(labels[1]))
        	{
        		c.setInfo(LinkElement.fromNode(nodes.item(i)));
        	}
        }
        // Checked after the loop, so only a node with no children at all fails; a node with only
        // text children still returns.
        if (nodes.getLength() == 0)
        {
            throw new XmlException(labels[0]);
        }
		return c;
	}
	
	 public static void setEnabled(boolean enabled) {
			Document2.enabled = enabled;
		}

		 public static boolean isEnabled() {
			return enabled;
		}

		 public static boolean isDisabled() {
			return !isEnabled();
		 }

}
