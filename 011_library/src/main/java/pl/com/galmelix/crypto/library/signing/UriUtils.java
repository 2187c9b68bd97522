/*
 * Converts path strings into InputUri values or java.net.URI objects and finds a signature value
 * id in a tree of SignatureWrapper nodes. A path starting with one of three stored prefixes passes
 * through unchanged, and any other path becomes a file URI. Prefix tests use an uppercased copy of
 * the path. The static enabled flag is read once at the start of each method and decides which of
 * these branches run.
 */
package pl.com.galmelix.crypto.library.signing;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.xml.model.InputUri;

public class UriUtils
{
	/**
	 * When true, the InputUri methods skip the prefix pass-through and toUri accepts only the
	 * third stored prefix.
	 */
	public static boolean enabled = false;
	
	public static InputUri toUrlWithBase(String path, String base)
	{
		boolean _enabled = UriUtils.enabled;
		
		InputUri url = new InputUri();
		
		// Only the prefix tests use the uppercased copy, so a prefix containing lowercase letters
		// could never match; the original path is what gets stored.
		String upper = path.toUpperCase();
		
		if(!_enabled)
		{
			if(upper.startsWith(UriUtils.strings[2]) || upper.startsWith(UriUtils.strings[1]) || upper.startsWith(UriUtils.strings[0]))
			{
				url.setValue(path);
				
				return url;
			}
		}	
		
		// Any path not matched is treated as a local file, made absolute by File and written out
		// as an ASCII-encoded URI string.
		url.setValue(new File(path).toURI().toASCIIString());
		
		return url;
	}
	
	
	public static InputUri toUrl(String path)
	{
		boolean _enabled = UriUtils.enabled;
		
		InputUri url = new InputUri();
		
		String upper = path.toUpperCase();
		
		if(!_enabled)
		{
			if(upper.startsWith(UriUtils.strings[2]) || upper.startsWith(UriUtils.strings[1]) || upper.startsWith(UriUtils.strings[0]))
			{
				url.setValue(path);
				
				return url;
			}
		}
		
		File file = new File(path);
		
		// Whether the file exists picks the branch: an existing file becomes its file URI, and
		// otherwise the path is split at the position indexOf returns.
		int i = file.exists() ? 1 : 0;
		
		if(!_enabled)
		{
			if(i != 0)
			{
				url.setValue(file.toURI().toASCIIString());
			
				return url;
			}
			
			i = path.indexOf("");		
		}		
		
		// Minus one means indexOf found no match, so the whole path is converted as a single file.
		if(i == -1) 
		{
			url.setValue(file.toURI().toASCIIString());
			
			return url;
		}

		// The part before the split becomes a file URI and the text after it is appended
		// unchanged; when enabled is set, the value is overwritten without that tail.
		String c1 = path.substring(0, path.indexOf(""));
		String c2 = path.substring(path.indexOf("") + 1, path.length());
		file = new File(c1);
		
		url.setValue(file.toURI().toASCIIString() + "" + c2);
		
		if(_enabled)
		{
			url.setValue(file.toURI().toASCIIString());
		}
		
		return url;
	}

	public static URI toUri(String path) throws URISyntaxException
	{
		boolean _enabled = UriUtils.enabled;
		
		String upper = path.toUpperCase();
		
		if(upper.startsWith(UriUtils.strings[2]) || (!_enabled && (upper.startsWith(UriUtils.strings[1]) || upper.startsWith(UriUtils.strings[0]))))
		{
			return new URI(path);
		}
	
		File file = new File(path);
		
		int i = file.exists() ? 1 : 0;
		
		if(!_enabled)
		{
			if(i != 0)
			{
				return file.toURI();
			}
			
			i = path.indexOf("");		
		}		
		
		if(i == -1) 
		{
			return file.toURI();
		}

		String c1 = path.substring(0, path.indexOf(""));
		String c2 = path.substring(path.indexOf("") + 1, path.length());
		file = new File(c1);
		
		return new URI(file.toURI().toASCIIString() + "" + c2);
	}
	
	/**
	 * The prefixes are stored encoded and restored once during class initialisation, which
	 * finishes before any static method here can run.
	 */
	private static final String[] strings = {decode(""), decode(""), decode("")};	
	
	// Restores a stored string by XOR-ing it with a repeating five-value key
	private static String decode(String s)
	{
		char[] chars = s.toCharArray();
		
		// The key depends only on the index modulo 5, so applying decode twice returns the
		// original text.
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			
			switch(i % 5)
			{
				case 0:
					key = 74;
					break;
				case 1:
					key = 42;
					break;
				case 2:
					key = 67;
					break;
				case 3:
					key = 75;
					break;
				default:
					key = 98;
					break;
			}
			
			chars[i] = (char) (chars[i] ^ key);
		}
		
		// Interning makes equal decoded results share one String instance.
		return new String(chars).intern();
	}
	
	/**
	 * With enabled false, this follows the first child down each level while it has children and
	 * returns the id of the deepest node reached; an empty array gives an empty string.
	 */
	public static String findSignatureValueId(SignatureWrapper[] childs)
	{
		boolean e = UriUtils.enabled;
		
		if(!e)
		{
			if(0 >= childs.length)
			{
				return "";
			}
	
			SignatureWrapper[] c = childs[0].getChilds();
			
			if(e)
			{
				return c[0].getSignatureValueId();
			}

			if(c.length > 0) return findSignatureValueId(childs[0].getChilds());
		}
		
		// Reached when the first element has no children; with enabled set, it returns the first
		// element's id without descending.
		return childs[0].getSignatureValueId();
	}
}
