package pl.com.galmelix.crypto.settings;

/**
 * How the library picks signing / time-stamping certificates (CertInfoRepository): mode 1 only
 * qualified ones, mode 2 only unqualified ones, mode 3 those matching {@link #getMatchSettings()},
 * any other mode every usable certificate valid now.
 */
public class CertFilterSettings {

    private int mode = 0;
    private CertMatchSettings matchSettings = null;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public CertMatchSettings getMatchSettings() {
        return matchSettings;
    }

    public void setMatchSettings(CertMatchSettings matchSettings) {
        this.matchSettings = matchSettings;
    }
}
