package pl.com.galmelix.crypto.library.bundle;

public class SchemaEntry {

	private String key = null;
	private String value = null;

	private static final String defaultKey = decode("", 36);

	/**
	 * Odszyfrowuje zaszyfrowaną stałą tekstową.
	 */
	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		if (chars.length > 0) do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 84;
				break;
			case 1:
				mask = 86;
				break;
			case 2:
				mask = 67;
				break;
			case 3:
				mask = 1;
				break;
			case 4:
				mask = 64;
				break;
			case 5:
				mask = 10;
				break;
			default:
				mask = 49;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Zwraca klucz
	 * @return - klucz
	 */
	public String getKey() {
		return this.key;
	}

	/**
	 * Zwraca wartość klucza.
	 * @return - wartość
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * Ustawia klucz
	 * @param key - klucz
	 */
	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Ustawia wartość klucza.
	 * @param value - wartość
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Weryfikuje czy ten SchemaEntry jest obiektem domyślnym czyli czy posiada
	 * ustaloną nazwę za pomocą specjalnej stałej tekstowej.
	 * @return - jeżeli obiekt jest domyślny
	 */
	public boolean isDefault() {
		if (this.key == null) {
			return false;
		}
		return SchemaEntry.defaultKey.equalsIgnoreCase(this.key);
	}

}
