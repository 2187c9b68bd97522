package pl.com.galmelix.xml.link;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.security.EncodedValueElement;
import pl.com.galmelix.xml.security.Properties2;

public class Link extends BaseXmlNode
{
	

	/*
	 * Start obfuscator string decryption
	 */
	private final static String[] labels;
	
    static{
    	String[] strings=new String[12];int counter=0;
        String data = "";
        int i=-1;
        int length = data.length();
        int first = 9;
        char c = '\u0005';
        // the labels are stored in two parts, each with its own key
        boolean lastPart = false;
        
        for (; length > 0;) {
        	i++;
        	char[] chars2 =data.substring(i, i+c).toCharArray();
        	int a = 0;
        	do {
        		int d;
        		switch (a % 7) {
        		case 0:
        			d = 8;
        			break;
        		case 1:
        			d = 10;
        			break;
        		case 2:
        			d = 13;
        			break;
        		case 3:
        			d = 53;
        			break;
        		case 4:
        			d = 110;
        			break;
        		case 5:
        			d = 103;
        			break;
        		default:
        			d = 17;
        			break;
        		}
        		chars2[a] = (char) (chars2[a] ^ (first ^ d));
        		a++;
        	} while (a < chars2.length);
        	strings[counter++] = new String(chars2).intern();
        	i += c;
        	if (i < length) {
        		c = data.charAt(i);
        		continue;
        	}
        	if (lastPart) {
        		break;
        	}
        	data = "";
        	length = data.length();
        	c = '\b';
        	i = -1;
        	first = 35;
        	lastPart = true;
        }
        labels = strings;
        tagName=labels[4];
    }
	   
    /*
	 * End obfuscator string decryption
	 */
	
    public static final String tagName;
	
	private String name = null;
	private URI uri = null;
	private String title = null;
	private Properties2 meta = null;
	private EncodedValueElement options = null;
	
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public URI getUri() {
		return uri;
	}
	
	public void setUri(URI uri) {
		this.uri = uri;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	 public Properties2 getMeta() {
		return meta;
	}
	
	 public void setMeta(Properties2 meta) {
		this.meta = meta;
	}
	
	 public EncodedValueElement getOptions() {
		return options;
	}
	
	 public void setOptions(EncodedValueElement options) {
		this.options = options;
	}
	
	public static Link parse(Node n) throws XmlException {
		Link l = new Link();
		l.setNode(n);
		NamedNodeMap attrs = n.getAttributes();
		Node name = null;
		  boolean enabled=Document2.isEnabled();
		name = attrs.getNamedItem(labels[2]);
		
		if(enabled){}
		else{
		if (name != null)
		{
			l.setTitle(attrs.getNamedItem(labels[1]).getNodeValue());
		}
        name = attrs.getNamedItem(labels[7]);
        }
		if (!enabled)
		{
			if (name != null)
			{
				try
				{
					String rawHref=attrs.getNamedItem(labels[5]).getNodeValue();
					if (!rawHref.contains(labels[11])) {
						l.setUri(new URI(rawHref));
					}
					else {
						l.setUri(new URI(rawHref.replace(labels[0],"")));
					}
					
				}
				catch (URISyntaxException e)
				{
					try
					{
						l.setUri(new URI(null, null,attrs.getNamedItem(labels[5]).getNodeValue(),null));
					}
					catch (Exception ex)
					{

						throw new XmlException(ex.getMessage(), ex);
					}
				}
			}
			name = attrs.getNamedItem(labels[6]);
		}
		if (!enabled)
		{
			if (name != null)
			{
				l.setName(attrs.getNamedItem(labels[10]).getNodeValue());
			}
			name = n;
		}
		// while the switch is on, the children come from the attribute node read first
		NodeList nodes = name.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++)
		{
			if(enabled) break;
			String nameS = nodes.item(i).getLocalName();
			if(nameS == null) continue;
			nameS = nodes.item(i).getLocalName();
			if (nameS.equals(labels[9]))
			{
				Properties2 mt = Properties2.parse(nodes.item(i));
				l.setMeta(mt);
				continue;
			}
			if (nodes.item(i).getLocalName().equals(labels[3]))
			{
				l.setOptions(EncodedValueElement.parse(nodes.item(i)));
				
			}
		}
		if (nodes.getLength() == 0)
		{
			throw new XmlException(labels[8]);
		}
		if(BaseXmlNode.getStrings()==null){
			  Document2.setEnabled(!enabled);
		  }
          return l;
	}
}
