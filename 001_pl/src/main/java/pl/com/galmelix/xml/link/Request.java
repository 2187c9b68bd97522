package pl.com.galmelix.xml.link;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.xml.BaseXmlNode;
import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.security.Header;
import pl.com.galmelix.xml.digest.Attribute;

public class Request extends BaseXmlNode
{
	private List<Attribute> items = new ArrayList<Attribute>();

	/*
	 * Start obfuscator string decryption
	 */
	
	private final static String[] labels;
    
	static {
	   String[] strings=new String[8];
	   int counter=0;
	   String salt= "" ;
	   int i=-1;
	   int num=81;
	   int length=salt.length();
	   char c='\u0014';
	   // the labels are stored in two parts, each with its own key
	   boolean lastPart=false;
	   for (; length > 0;) {
		i++;
		char[] chars =salt.substring(i, i+c).toCharArray();
		int j=0;
		do {
			int value;
			switch (j % 7) {
			case 0:
				value = 57;
				break;
			case 1:
				value = 10;
				break;
			case 2:
				value = 8;
				break;
			case 3:
				value = 3;
				break;
			case 4:
				value = 33;
				break;
			case 5:
				value = 93;
				break;
			default:
				value = 16;
				break;
			}
			chars[j] = (char) (chars[j] ^ (num ^ value));
			j++;
		} while (j < chars.length);
		strings[counter++] = new String(chars).intern();
		i += c;
		if (i < length) {
			c = salt.charAt(i);
			continue;
		}
		if (lastPart) {
			break;
		}
		salt = "";
		length = salt.length();
		c = '\u0005';
		i = -1;
		num = 12;
		lastPart = true;
	   }
	   labels = strings;
	}

	/*
	 * End obfuscator string decryption
	 */
	
	 public List<Attribute> getItems()
	{
		return items;
	}
	 
	 public void setItems(List<Attribute> items)
	{
		this.items = items;
	}
	
	public byte[] serialize(String indent, String encoding) {
		XmlWriter ms = new XmlWriter(indent, encoding);
		 boolean nw=Document2.isEnabled();
		ms.writeString(StringUtil.replace(labels[1], labels[3], encoding), true);
		ms.writeIndented(labels[0]);

		String s = labels[7];
		int u=Header.getPrefix().length();
		if(nw){}
		else{
		if (u > 0)
		{
			s += (""+labels[4].substring(0, labels[6].length() - 1));
		}
		ms.writeAttribute(s, labels[5]);
		ms.writeBlankLine(true);
		if(nw) return ms.toByteArray();
		u = items.size();
		}
		if (u > 0)
		{
			int i=0;
			do{
			if(i >= items.size()) {
				ms.writeTag(labels[2]);
				return ms.toByteArray();
			}else{
			 ms.writeEscaped(items.get(i).serialize(indent+"", encoding));
			 i++;
			 if(nw) return ms.toByteArray();}
				
			}while(!nw);
			  BaseXmlNode.setStrings(new String[2]);
		}
		ms.writeTag(labels[2]);
		return ms.toByteArray();
	}
}
