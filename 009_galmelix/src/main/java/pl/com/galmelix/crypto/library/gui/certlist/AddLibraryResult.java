package pl.com.galmelix.crypto.library.gui.certlist;

/** Wynik dodawania biblioteki: anulowano, biblioteka już jest na liście, dodano. */
public enum AddLibraryResult {
    /**
     * EXIST means the library was already listed, so nothing was added.
     */
    CANCELED, EXIST, ADDED
}
