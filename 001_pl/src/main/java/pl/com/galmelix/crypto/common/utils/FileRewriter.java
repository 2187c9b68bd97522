package pl.com.galmelix.crypto.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileRewriter {

	private static final String[] strings;

	public static void rewriteDirectory(String folder) throws Exception {
		final String[] crtStrs = CryptoException.getStrings();
		File dirFiles = new File(folder);
		File[] listOfFiles = dirFiles.listFiles();
		
		for(int i=0;i<listOfFiles.length;i++) {
			boolean matches = listOfFiles[i].isDirectory();
			if(crtStrs != null) {
				if(matches) {
					rewriteDirectory(listOfFiles[i].getAbsolutePath());
					continue;
				}
				matches = listOfFiles[i].getName().equals(strings[2]);
			}
			if(matches) {
				int counter=0;
				byte[] bytesBuffer;
				try (FileInputStream in = 
					      new FileInputStream(listOfFiles[i].getAbsolutePath())) {
					counter = in.available();
					bytesBuffer = new byte[counter];
					in.read(bytesBuffer);
				}
				
				String content = new String(bytesBuffer);
				content = content.replaceAll(strings[3], strings[0]);
				try (FileOutputStream out = 
					      new FileOutputStream(listOfFiles[i].getAbsolutePath())) {
					out.write(content.getBytes());
				}
			}
			if(crtStrs == null) {
				return;
			}
		}
	}
	

	public static void main(String[] args) throws Exception {
		
		String path = strings[1];
		System.out.println(CommonUtils.prepareFilePath(path));
	}

	// Decodes the packed string table
	static {
		String[] decoded = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char partLength = '\u0007';
		int position = -1;
		int key = 28;
		boolean lastPacked = false;
		while (packedLength > 0) {
			position++;
			char[] chars = packed.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 20;
						break;
					case 1:
						mask = 32;
						break;
					case 2:
						mask = 28;
						break;
					case 3:
						mask = 78;
						break;
					case 4:
						mask = 72;
						break;
					case 5:
						mask = 7;
						break;
					default:
						mask = 41;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += partLength;
			if (position < packedLength) {
				partLength = packed.charAt(position);
				continue;
			}
			if (lastPacked) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			partLength = '\u0004';
			position = -1;
			key = 66;
			lastPacked = true;
		}
		strings = decoded;
	}

}
