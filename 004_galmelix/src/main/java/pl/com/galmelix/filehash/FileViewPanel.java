package pl.com.galmelix.filehash;

import java.io.File;

import javax.swing.JPanel;

import pl.com.galmelix.digitalsignature.dialogs.EscapeDialog;

/**
 * Klasa panelu podglądu zawartości plików.
 */
public abstract class FileViewPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	// *************************************************** Pola wewnętrzne ***************************************************
	
	/**
	 * Oznacza stan aktywności panelu.
	 */
	private boolean enabled = false;

	/**
	 * Flaga blokady.
	 */
	public static boolean locked;
	
	// *************************************************** Konstruktor i powiązane ***************************************************

	/**
	 * Inicjalizacja panelu podglądu zawartości pliku.
	 * 
	 * @param enabled Stan aktywności panelu.
	 */
	public FileViewPanel(boolean enabled) {
		this.enabled = enabled;
	}

	// *************************************************** Funkcje podglądu ***************************************************

	abstract public void loadText(String data) throws Exception;

	abstract public void setData(byte[] data, String encoding) throws Exception;

	abstract public void loadFile(File file) throws Exception;

	abstract public void clear();

	abstract public void refresh();

	public boolean isPreviewEnabled() { return enabled; }

	/**
	 * Tablica kontrolna (null w zwykłym przebiegu).
	 */
	private static EscapeDialog[] dialogs;

	public static EscapeDialog[] dialogs() { return dialogs; }

}
