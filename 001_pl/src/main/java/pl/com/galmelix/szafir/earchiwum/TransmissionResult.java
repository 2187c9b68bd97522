package pl.com.galmelix.szafir.earchiwum;

/**
 * Wynik przesłania paczki do e-Archiwum (EDDMTransmissionResult.xsd): status i opis.
 */
public class TransmissionResult {

    /** Status poprawnego przyjęcia paczki. */
    public static final String STATUS_OK = "OK";

    private String status = null;
    private String description = null;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Czy paczkę przyjęto.
     */
    public boolean isSuccess() {
        // The comparison is exact and case-sensitive; a null status or "ok" counts as failure.
        return STATUS_OK.equals(status);
    }
}
