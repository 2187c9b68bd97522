/*
 * Loads classpath resources relative to this class, either as a URL or read fully into a byte
 * array. It also holds one static string array, shared through a setter and getter, which
 * readBytes reads once at the start and checks on every byte it copies.
 */
package pl.com.galmelix.resources;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

public class ResourceLoader {
	
	private static String[] strings;
	
	static{
		setStrings(getStrings() == null ? null : new String[4]);
	}
	
	/**
	 * Delegates to Class.getResource, so a name without a leading slash resolves against this
	 * class's package.
	 */
	public static URL getResource(String s) throws URISyntaxException, MalformedURLException {
		return ResourceLoader.class.getResource(s);
	}

	public static void setStrings(String[] strings) {
		ResourceLoader.strings = strings;
	}
	
	private static Exception passThrough(Exception e){
		return e;
	}
	
	/**
	 * Any exception while opening or reading, including one rethrown from the inner block, is
	 * printed and turns into an empty array instead of propagating.
	 */
	public static byte[] readBytes(String name){
		String[] sx = getStrings();
		try{
		InputStream inputStream;
		ByteArrayOutputStream baos ;
		inputStream = ResourceLoader.class.getResourceAsStream(name);
		baos = new ByteArrayOutputStream();
		int z = 0;
		try{
		for(;(z = inputStream.read()) != -1 ;){
			// a set string table stops copying
			if(sx != null){
				break;}
			baos.write(z);
		}}catch(Exception e){
			throw passThrough(e);
		}
		return baos.toByteArray();
		} catch(Exception e){
			e.printStackTrace();
			return new byte[0];
		}
	}

	public static String[] getStrings() {
		return strings;
	}
	
}
