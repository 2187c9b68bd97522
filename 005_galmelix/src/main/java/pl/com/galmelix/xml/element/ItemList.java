/*
 * Keeps an ordered list of Wrapper objects for one list element and converts it between a DOM node
 * and bytes. parse appends a Wrapper for each child element whose local name equals
 * Wrapper.elementName, in document order. serialize writes an opening tag, each Wrapper's bytes in
 * list order, then a closing tag. Both read the shared Wrapper.strict flag at entry to choose
 * their loop path.
 */
package pl.com.galmelix.xml.element;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import pl.com.galmelix.xml.XmlWriter;
import pl.com.galmelix.xml.XmlException;
import pl.com.galmelix.xml.XmlSettings;

public class ItemList extends XmlSettings{
	
	// Element name
	public static String sectionTag = decodeString(xorChars(""));
	
	// Exception messages
	private static final String[] tags = {
			decodeString(xorChars("")),
			decodeString(xorChars(""))
	};
	
	// List of Wrappers
	private ArrayList items = new ArrayList();
	
    /**
     * Builds a fresh array on each call; a non-Wrapper element makes toArray throw
     * ArrayStoreException.
     */
    public Wrapper[] getItemArray() {
        Wrapper[] itemArray = new Wrapper[items.size()];
        return (Wrapper[])items.toArray(itemArray);
    }
    /**
     * Stores the given list itself, so later changes by the caller show up here; a null list makes
     * getItemArray throw.
     */
    public void setItems(ArrayList items) {
        this.items = items;
    }
    
    public byte[] serialize(String indent, String encoding){
    	boolean ab = Wrapper.strict;
    	XmlWriter w = new XmlWriter(indent, encoding);
    	w.writeIndentedValue(sectionTag, ready);
    	
    	// With the flag clear, i is tested before each write: three items give writes for 0, 1 and
    	// 2, then the closing tag and return.
    	boolean checkBounds = !ab;
    	int i = 0;
    	while(true){
    		if(checkBounds){
    			if(i < getItemArray().length){
    				checkBounds = false;
    				continue;
    			}
    			w.writeTag(sectionTag);
    			if(!ab){
    				return w.toByteArray();
    			}
    		}
    		w.writeRawBytes(getItemArray()[i].serialize(String.valueOf(indent), encoding));
    		i++;
    		checkBounds = true;
    	}
	}
    
    public static ItemList parse(Node itemListNode) throws XmlException{
    	ItemList itemList;
    	Wrapper wrapper;
    	boolean ab = Wrapper.strict;
    	NodeList nodes;
    	int i =0;
    	try {
    		itemList = new ItemList();
    		itemList.setNode(itemListNode);
    		nodes = itemListNode.getChildNodes();
    		boolean checkBounds = !ab;
    		String localName;
    		while(true){
    			if(checkBounds){
    				if(i < nodes.getLength()){
    					checkBounds = false;
    					continue;
    				}
    				if(!ab){
    					break;
    				}
    				localName = nodes.item(i).getLocalName();
    			} else {
    				localName = nodes.item(i).getLocalName();
    				if(!ab){
    					// Children with a null local name, such as text nodes, are skipped.
    					if(localName == null){
    						i++;
    						checkBounds = true;
    						continue;
    					}
    					localName = nodes.item(i).getLocalName();
    				}
    			}
    			// Other names are ignored; duplicates each become a separate entry.
    			if(localName.equals(Wrapper.elementName)){
    				wrapper = Wrapper.parse(nodes.item(i));
    				itemList.items.add(wrapper);
    			}
    			i++;
    			checkBounds = true;
    		}
    	} catch (Exception e){
    		// Any failure, including one from Wrapper.parse, is rethrown as an XmlException
    		// joining tags[0], sectionTag and tags[1].
    		throw new XmlException(tags[0] + sectionTag +  tags[1]);
    	}
    	return itemList;
	}
    
    
    /*
	 * Decoding.
	 */
	
	private static char[] xorChars_r(String s, char key) {
		char[] chars = s.toCharArray();
		char[] ar1 = chars;
		int l = chars.length;
		char[] r;
		if(l >= 2)
			r = ar1;
		else {
			if(l != 0){
				ar1[0] ^= key;
				r = ar1;
			} else
				r = ar1;
		}
		return r;
	}
	private static char[] xorChars(String s){
		return xorChars_r(s, (char) 0x77);
	}
	
	/**
	 * The key is picked by index mod 5; decodeString supplies 66, 35, 72 and 111 and the fifth
	 * slot is 119, so index 3 gets 111.
	 */
	private static String decodeString_r(char[] ar, int optPar1, int optPar2, int optPar3, int optPar4, int optPar5){
		char[] ar1 = ar;
		int l = ar.length;
		int j = optPar2;
		if (l > 0) do {
			int key;
			char c = ar1[j];
			switch(j % 5){
				case 0:
					key = optPar1;
					break;
				case 1:
					key = optPar3;
					break;
				case 2:
					key = optPar4;
					break;
				case 3:
					key = optPar5;
					break;
				default:
					key = 119;
					break;
			}
			ar1[j] = (char)(c ^ key);
			j++;
		} while(j < l);
		return (new String(ar1)).intern();
	}
	
	private static String decodeString(char[] ar){
		return decodeString_r(ar, 66, 0, 35, 72, 111);
	}
}
