package pl.com.galmelix.szafir.tasks;

/**
 * Interfejs dla klas, które obsługują zmiany statusu obiektu weryfikowanego
 * podpisu.
 */
public interface IVerificationTOSChangeListener {

    // ----
    // ---- Metody publiczne ----
    // ----
    /**
     * Zmiana statusu obiektu weryfikowanego podpisu.
     * 
     * @param verificationTOSignature
     *            obiekt weryfikowanego podpisu
     * @param status
     *            status obiektu weryfikowanego podpisu
     */
    public void changed(VerificationTaskObjectSignature verificationTOSignature, String status);
}
