package pl.com.galmelix.szafir.tasks;

import java.io.Serializable;
import java.util.Date;

import pl.com.galmelix.crypto.library.SignatureType;
import pl.com.galmelix.util.StringUtil;

/**
 * Paczka z ustawieniami weryfikacji danych z zadania. TODO: sprawdzać, czy oba
 * źródła czasu nie są takie same?
 * 
 */
public class VerificationSettings implements Serializable {

	/**
	 * Plain int codes, separate from the SignatureType used in the xadesUpgrade field.
	 */
	public static final int XAdES_BES = 0;
	public static final int XAdES_T = 1;
	public static final int XAdES_C = 2;
	public static final int XAdES_A = 3;

	// ---------------------------------------------------------------

	/**
	 * Podstawowe źródło czasu ustalania stanu dla podpisu. Domyślnie jest to
	 * TIMESTAMP.
	 */
	private TimeSource timeSource = TimeSource.TIMESTAMP;

	/**
	 * Alternatywne źródło czasu ustalania stanu dla podpisu. Domyślnie jest
	 * to SYSTEM_TIME.
	 */
	private TimeSource alternativeTimeSource = TimeSource.SYSTEM_TIME;

	/**
	 * Czas zadawany przez użytkownika.
	 */
	private Date userTime = null;

	/**
	 * Oczekiwane uaktualnienie podpisu XAdES.
	 */
	private SignatureType xadesUpgrade = SignatureType.XAdES_BES;

	/**
	 * Flaga znakowania czasem dla podpisu PKCS#7.
	 */
	private boolean pkcs7Timestamp = false;

	/**
	 * Katalog eksportu danych.
	 */
	private String exportFolder = null;
	
	/**
	 * Flaga decyduje, czy eksportowane mają być jedynie dane, które poprawnie
	 * przeszły proces aktualizacji podpisu.
	 */
	private boolean exportOnlySuccess = false;
	
	/**
	 * Starts as true, so checking against revocation lists is on unless switched off.
	 */
	private boolean verifyOnCRL = true;

	// ---------------------------------------------------------------

	/**
	 * Domyślny konstruktor obiektu ustawień weryfikacji.
	 */
	public VerificationSettings() {
	}

	/**
	 * Konstruktor kopiujący.
	 * 
	 * @param source
	 *            Źródło kopii
	 */
	public VerificationSettings(VerificationSettings source) {
		this.timeSource = source.timeSource;
		this.alternativeTimeSource = source.alternativeTimeSource;
		// The copy shares the same mutable Date object, so changing one settings copy's time
		// through it changes the other.
		this.userTime = source.userTime;
		this.xadesUpgrade = source.xadesUpgrade;
		this.pkcs7Timestamp = source.pkcs7Timestamp;
		this.exportFolder = source.exportFolder;
		this.exportOnlySuccess = source.exportOnlySuccess;
		this.verifyOnCRL = source.verifyOnCRL;
	};

	// ---------------------------------------------------------------

	/**
	 * Pobranie podstawowego źródła czasu.
	 * 
	 * @return Podstawowe źródło czasu
	 */
	public TimeSource getTimeSource() {
		return this.timeSource;
	}

	/**
	 * Ustawienie podstawowego źródła czasu.
	 * 
	 * @param timeSource
	 *            Źródło czasu
	 */
	public void setTimeSource(TimeSource timeSource) {
		this.timeSource = timeSource;
	}

	// ---------------------------------------------------------------

	/**
	 * Pobranie alternatywnego źródła czasu.
	 * 
	 * @return Alternatywne źródło czasu
	 */
	public TimeSource getAlternativeTimeSource() {
		return this.alternativeTimeSource;
	}

	/**
	 * Ustawienie alternatywnego źródła czasu.
	 * 
	 * @param timeSource
	 *            Alternatywne źródło czasu
	 */
	public void setAlternativeTimeSource(TimeSource timeSource) {
		this.alternativeTimeSource = timeSource;
	}

	/**
	 * Pobranie czasu użytkownika.
	 * 
	 * @return Czas użytkownika
	 */
	public Date getUserTime() {
		return this.userTime;
	}

	/**
	 * Ustawienie czasu użytkownika.
	 * 
	 * @param userTime
	 *            Czas użytkownika
	 */
	public void setUserTime(Date userTime) {
		this.userTime = userTime;
	}

	/**
	 * Pobranie oczekiwanej wersji podpisów (może nie być tożsama z faktyczną).
	 * 
	 * @return Oczekiwana wersja podpisu XAdES
	 */
	public SignatureType getXAdESUpgrade() {
		return this.xadesUpgrade;
	}

	/**
	 * Ustawienie oczekiwanej wersji podpisów (XAdES). Typ niebędący XAdES
	 * powoduje wyjątek.
	 * 
	 * @param xadesUpgrade
	 *            Wersja podpisu
	 */
	public void setXAdESUpgrade(SignatureType xadesUpgrade) {
		// A null argument throws NullPointerException before the XAdES check; on rejection the
		// previous value is kept.
		if (!xadesUpgrade.isXAdES()) {
			throw new IllegalArgumentException("Argument 'type' is not XAdES");
		}

		this.xadesUpgrade = xadesUpgrade;
	}

	// ---------------------------------------------------------------

	public boolean isPKCS7Timestamp() {
		return this.pkcs7Timestamp;
	}

	public void setPKCS7Timestamp(boolean pkcs7Timestamp) {
		this.pkcs7Timestamp = pkcs7Timestamp;
	}

	// ---------------------------------------------------------------

	/**
	 * Pobranie ścieżki/adresu eksportu.
	 * 
	 * @return Ścieżka/adres eksportu
	 */
	public String getExportFolder() {
		return this.exportFolder;
	}

	/**
	 * Ustawienie ścieżki/adresu eksportu.
	 * 
	 * @param folder
	 *            Ścieżka/adres eksportu
	 */
	public void setExportFolder(String folder) {
		this.exportFolder = folder;
	}

	/**
	 * Sprawdzenie, czy ustawiono katalog eksportu danych.
	 * 
	 * @return Czy dane mają być eksportowane
	 */
	public boolean isDataExport() {
		// Export counts as enabled whenever a folder is set; exportOnlySuccess only narrows what
		// is exported.
		return !StringUtil.isEmpty(exportFolder);
	}
	
	/**
	 * Flaga decyduje, czy eksportowane mają być jedynie dane, które poprawnie
	 * przeszły proces aktualizacji podpisu.
	 * 
	 * @return {@code boolean} Status eksportu, musi być poprawny (true).
	 */
	public boolean isExportOnlySuccess() {
		return exportOnlySuccess;
	}

	/**
	 * Flaga decyduje, czy eksportowane mają być jedynie dane, które poprawnie
	 * przeszły proces aktualizacji podpisu.
	 * 
	 * @param exportOnlySuccess
	 *            Status eksportu, musi być poprawny (true).
	 */
	public void setExportOnlySuccess(boolean exportOnlySuccess) {
		this.exportOnlySuccess = exportOnlySuccess;
	}
	
	// ---------------------------------------------------------------
	
	public boolean isVerifyOnCRL(){
		return verifyOnCRL;
	}
	
	public void setVerifyOnCRL(boolean verifyOnCRL){
		this.verifyOnCRL = verifyOnCRL;
	}

	// ---------------------------------------------------------------

	/**
	 * Klonowanie/kopiowanie obiektu ustawień weryfikacji.
	 * 
	 * @return Obiekt ustawień
	 */
	@Override
	public Object clone() {
		// Does not call super.clone(); the result is a new object built by the copy constructor,
		// so it is only as deep as that constructor.
		return new VerificationSettings(this);
	}
}
