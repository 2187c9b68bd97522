package pl.com.galmelix.filehash;

import javax.swing.JLabel;

/**
 * Etykieta nagłówka panelu drzewa plików.
 */
class HeaderLabel extends JLabel {

	private static final long serialVersionUID = 3338197429335667049L;
	
	// *************************************************** Pola wewnętrzne ***************************************************

	/**
	 * Obsługiwany element danych.
	 */
	private FileEntry item = null;

	// *************************************************** Konstruktor i powiązane ***************************************************

	/**
	 * Dodaj nowy element drzewa plików.
	 * 
	 * @param parent Drzewo plików, do którego należy element.
	 * @param nazwa Nazwa elementu drzewa plików.
	 * @param item Obiekt obsługiwanego elementu danych.
	 */
	public HeaderLabel(FileTree parent, String nazwa, FileEntry item) {
		this.setText(nazwa);
		this.setIcon(FileTree.getItemIcon());
		this.item = item;
	}

	// *************************************************** Funkcje języka Java ***************************************************

	public FileEntry getItem() {
		return item;
	}

}
