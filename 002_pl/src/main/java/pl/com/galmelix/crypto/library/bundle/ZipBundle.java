package pl.com.galmelix.crypto.library.bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.xml.XMLBuilder;

public class ZipBundle {

	private long maxSize = 0;
	private ArrayList<BundleItem> items = new ArrayList<BundleItem>();
	private long totalSize = 0;
	private CompressionLevel level = CompressionLevel.NONE;

	private static final String[] strings;

	static {
		String[] decoded = new String[10];
		int count = decodeAll("", 7, 29, decoded, 0);
		decodeAll("", 5, 62, decoded, count);
		strings = decoded;
	}

	/**
	 * Rozpakowuje kolejne zaszyfrowane fragmenty: pierwszy ma podaną długość,
	 * każdy następny jest poprzedzony znakiem zawierającym jego długość.
	 */
	private static int decodeAll(String packed, int firstLength, int key, String[] target, int count) {
		int length = firstLength;
		int pos = 0;
		while (packed.length() > 0) {
			target[count++] = decode(packed.substring(pos, pos + length), key);
			pos += length;
			if (pos >= packed.length()) {
				return count;
			}
			length = packed.charAt(pos);
			pos++;
		}
		return count;
	}

	/**
	 * Odszyfrowuje pojedynczy fragment tekstu.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 106;
				break;
			case 1:
				mask = 37;
				break;
			case 2:
				mask = 23;
				break;
			case 3:
				mask = 7;
				break;
			case 4:
				mask = 33;
				break;
			case 5:
				mask = 70;
				break;
			default:
				mask = 87;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Tworzy paczkę plików o danym maksymalnym rozmiarze całkowitym.
	 * @param max - maksymalny rozmiar
	 */
	public ZipBundle(long max) {
		ZipBundle.this.maxSize = max;
	}

	/**
	 * Dodaje plik do paczki. Pierwszy plik jest dodawany zawsze, niezależnie
	 * od rozmiaru.
	 * @param item - plik
	 * @return true jeżeli operacja się powiodła.
	 */
	public boolean add(BundleItem item) {
		if (!items.isEmpty() && totalSize + item.getSize() > maxSize) {
			return false;
		}
		items.add(item);
		totalSize += item.getSize();
		return true;
	}

	/**
	 * Zwraca łączny rozmiar zawartych itemów.
	 * @return - rozmiar
	 */
	public long getTotalSize() {
		return this.totalSize;
	}

	/**
	 * Zwraca liczbę itemów w paczce.
	 * @return - liczba itemów
	 */
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Ustawia bazowy poziom kompresji dla zawartych itemów.
	 * @param level - poziom
	 */
	public void setLevel(CompressionLevel level) {
		int i = 0;
		do {
			if (i < items.size() == false)
				break;
			items.get(i).getOptions().setLevel(level);
			i++;
		} while (true);
		this.level = level;
	}

	/**
	 * Konwertuje paczkę do tablicy bajtów.
	 * @return - reprezentacja paczki.
	 */
	public byte[] toBytes() throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ZipOutputStream zipOut = null;
		try {

			zipOut = new ZipOutputStream(buffer);

			XMLBuilder XML = new XMLBuilder();
			XML.openXML(ZipBundle.strings[1], ZipBundle.strings[3], true);
			XML.startOpenTag(ZipBundle.strings[0]);
			XML.endOpenTag(true);

			int i = 0;
			do {
				if (i < items.size() == false)
					break;
				BundleItem item = items.get(i);
				String alias = StringUtil.fillLeft(Integer.toString(i + 1), 4, '0');
				XML.addString(ZipBundle.strings[6]);
				XML.openTag(ZipBundle.strings[4], true);
				item.write(zipOut, alias, XML);
				XML.addString(ZipBundle.strings[9]);
				XML.closeTag(ZipBundle.strings[5], true);
				i++;
			} while (true);
			XML.closeTag(ZipBundle.strings[2]);

			String metaString = XML.toXMLString();
			byte[] metaBytes = metaString.getBytes(ZipBundle.strings[8]);
			zipOut.putNextEntry(new ZipEntry(ZipBundle.strings[7]));
			zipOut.write(metaBytes);

		} finally {
			if (zipOut != null) {
				zipOut.flush();
				zipOut.close();
			}
		}

		return buffer.toByteArray();
	}

}
