package pl.com.galmelix.digitalsignature.dialogs;

/**
 * Mode switch the dialogs of this package read (0: build and show the components), kept as a
 * static field like {@code CertificateDescriptions.mode}.
 */
public class Settings {
    /**
     * Static, so every dialog in the program reads and sees one shared value.
     */
    public static int mode = 0;
}
