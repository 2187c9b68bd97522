/*
 * Holds process-wide SDK settings as static fields whose defaults are applied once, in the static
 * initializer, which also builds a table of setting-name strings. The set method compares a key,
 * ignoring case, with entries of that table. On a match it converts the text value to the field's
 * type, calls the matching setter and records the raw pair in the shared Properties object. An
 * unknown key raises an exception whose message begins with another table entry. Getters read the
 * fields directly, except the application name and version getters, which also depend on the
 * batch-mode flag.
 */
package pl.com.galmelix.properties.internal;

import java.util.Properties;

public class SdkSettings {
    /**
     * Holds the raw key/value text accepted by set, and only keys that matched a setter. Direct
     * setter calls change the typed fields without touching it, so it can drift from them.
     */
    private static Properties properties;
	
    private static boolean xmlOutputOneLine;
	private static int guiWindowWidth;
	private static int guiWindowHeight;
	private static int guiPreviewMode;
	private static boolean guiNoWindowShowCerts;
	private static boolean useExternalPDFReader;
	private static boolean allowNonWindowForQC;
	private static boolean hideFinalSummaryWindow;
	private static boolean showFinalSummaryWindowAnyway;
	private static boolean useOCSPoverCRL;
	private static boolean useTSL;
	private static boolean checkKeyUsage;
	private static boolean preVerifySignature;
	private static boolean omitInsertedDataFromResult;
	private static boolean useEnvelopedTransform;
	private static String userLocalStoreFile;
	private static boolean localVerificationOnly;
	private static boolean qualifiedNonrepudation;
	private static String applicationName;
	private static String applicationVersion;
	private static int loggingLevel;
	private static int maxP11SessionsSize;
	private static String tsaBasicAuth_username;
	private static String tsaBasicAuth_password;
	private static boolean useExternalProviders;
	private static boolean moveUriParamsToRequestBody;
	private static boolean pdfStampRequired;
	private static boolean omitTSLforPoland;
	/**
	 * Read by the application name and version getters. Not reachable through set; only
	 * setBatchMode changes it, and isInteractive is its negation.
	 */
	private static boolean batchMode;
	
	static {
		// Slots are filled in order and then read by fixed index in set, the getters and the KEY_
		// constants. Changing the packed data's chunk order shifts every one of those lookups.
		final String[] decryptedSdkSettings = new String[60];
			int decryptedSdkSettingsLength = 0;
			// Starts in interactive mode, so isInteractive is true until setBatchMode(true) is
			// called.
			setBatchMode(false);
		// each segment packs chunks; every chunk after the first is preceded by its length
		String encryptedSdkSettings[] = {"", ""};
		// Indexed in step with the packed-string array. Each segment has its own first-chunk
		// length and its own key, which is mixed into the mask for every character of that
		// segment.
		int[] firstChunkLengths = {30, 24};
		int[] segmentKeys = {17, 74};
		for (int segment = 0; segment < encryptedSdkSettings.length; segment++) {
			String packed = encryptedSdkSettings[segment];
			int length = packed.length();
			int chunkLength = firstChunkLengths[segment];
			int pos = -1;
			// Each pass decodes one chunk. pos is pre-incremented, so for the first chunk it moves
			// from -1 to 0, and for later chunks it steps past the length character read at the
			// end of the previous pass. Example: with a first chunk of 30, characters 0..29 are
			// decoded, character 30 gives the next length, and the next chunk starts at 31.
			if (length > 0) do {
				pos++;
				char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
				for (int j = 0; j < chars.length; j++) {
					byte b = 0;
					// The mask for character j combines the segment key with a value chosen by j
					// mod 7. The cycle restarts with each chunk. Example: in segment 0, j = 9
					// gives 9 % 7 = 2, so b = 48 and the mask is 17 ^ 48 = 33.
					switch (j%7) {
					case 0: b = 113; break;
					case 1: b = 71; break;
					case 2: b = 48; break;
					case 3: b = 114; break;
					case 4: b = 9; break;
					case 5: b = 80; break;
					default: b = 3;
					}
					chars[j] = (char) (chars[j] ^ (segmentKeys[segment] ^ b));
				}
				String line = new String(chars);
				// The counter runs across both segments, so segment 1's chunks take the slots
				// after segment 0's. intern returns the pooled instance, so names equal to string
				// literals are the same objects as those literals.
				decryptedSdkSettings[decryptedSdkSettingsLength++] = line.intern();
				pos += chunkLength;
				// The character after a chunk holds the next chunk's length as its char code. It
				// is read only while pos < length, so the last chunk does not index past the end.
				if (pos < length)
					chunkLength = packed.charAt(pos);
			} while (pos < length);
		}
		// keyNames and every KEY_ constant are blank finals, so each must be assigned exactly once
		// here, in the static initializer.
		keyNames = decryptedSdkSettings; 
		KEY_47 = decryptedSdkSettings[47];
		KEY_36 = decryptedSdkSettings[36];
		KEY_16 = decryptedSdkSettings[16];
		KEY_1 = decryptedSdkSettings[1];
		KEY_32 = decryptedSdkSettings[32];
		KEY_48 = decryptedSdkSettings[48];
		KEY_53 = decryptedSdkSettings[53];
		KEY_51 = decryptedSdkSettings[51];
		KEY_49 = decryptedSdkSettings[49];
		KEY_21 = decryptedSdkSettings[21];
		KEY_9 = decryptedSdkSettings[9];
		KEY_11 = decryptedSdkSettings[11];
		KEY_25 = decryptedSdkSettings[25];
		KEY_44 = decryptedSdkSettings[44];
		KEY_59 = decryptedSdkSettings[59];
		KEY_37 = decryptedSdkSettings[37];
		KEY_50 = decryptedSdkSettings[50];
		KEY_23 = decryptedSdkSettings[23];
		KEY_2 = decryptedSdkSettings[2];
		KEY_54 = decryptedSdkSettings[54];
		KEY_18 = decryptedSdkSettings[18];
		KEY_34 = decryptedSdkSettings[34];
		KEY_3 = decryptedSdkSettings[3];
		KEY_4 = decryptedSdkSettings[4];
		KEY_58 = decryptedSdkSettings[58];
		KEY_43 = decryptedSdkSettings[43];
		KEY_40 = decryptedSdkSettings[40];
		KEY_57 = decryptedSdkSettings[57];
		KEY_24 = decryptedSdkSettings[24];
		KEY_30 = decryptedSdkSettings[30];
		
		// Starts empty; each accepted set call adds or replaces one entry.
		SdkSettings.properties = new Properties();
		
	    // Defaults: most flags are off, while useTSL, useExternalProviders and
	    // moveUriParamsToRequestBody are on. Preview mode and logging level start at 1, sizes at 0
	    // and strings at null.
	    xmlOutputOneLine = false;
		guiWindowWidth = 0;
		guiWindowHeight = 0;
		guiPreviewMode = 1;
		guiNoWindowShowCerts = false;
		useExternalPDFReader = false;
		allowNonWindowForQC = false;
		hideFinalSummaryWindow = false;
		showFinalSummaryWindowAnyway = false;
		useOCSPoverCRL = false;
		useTSL = true;
		checkKeyUsage = false;
		preVerifySignature = false;
		omitInsertedDataFromResult = false;
		useEnvelopedTransform = false;
		userLocalStoreFile = null;
		localVerificationOnly = false;
		qualifiedNonrepudation = false;
		applicationName = null;
		applicationVersion = null;
		loggingLevel = 1;
		maxP11SessionsSize = 0;
		tsaBasicAuth_username = null;
		tsaBasicAuth_password = null;
		useExternalProviders = true;
		moveUriParamsToRequestBody = true;
		pdfStampRequired = false;
		omitTSLforPoland = false;
	}
	
	/**
	 * Defaults to false; it can be changed through set or by calling the setter directly.
	 */
	public static boolean isOmitTSLforPoland() {
		return omitTSLforPoland;
	}

	public static void setOmitTSLforPoland(boolean omitTSLforPoland) {
		SdkSettings.omitTSLforPoland = omitTSLforPoland;
	}

	/**
	 * Boolean values go through Boolean.valueOf, so any text other than "true" in any letter case
	 * becomes false. Integer values go through Integer.valueOf, which throws NumberFormatException
	 * on non-numeric text before the pair is recorded. The GUI new-mode key is accepted and
	 * recorded but changes nothing. Name and version values that the setters drop for length are
	 * still stored in the Properties object.
	 */
	public static void set(String key, String value) throws Exception {
		boolean processed = true;
		try {
			if (keyNames[52].equalsIgnoreCase(key)) setXmlOutputOneLine(Boolean.valueOf(value));
			else if (keyNames[5].equalsIgnoreCase(key)) setGuiNewMode(Boolean.valueOf(value));
			else if (keyNames[56].equalsIgnoreCase(key)) setGuiWindowWidth(Integer.valueOf(value));
			else if (keyNames[42].equalsIgnoreCase(key)) setGuiWindowHeight(Integer.valueOf(value));
			else if (keyNames[6].equalsIgnoreCase(key)) setGuiPreviewMode(Integer.valueOf(value));
			else if (keyNames[0].equalsIgnoreCase(key)) setGuiNoWindowShowCerts(Boolean.valueOf(value));
			else if (keyNames[10].equalsIgnoreCase(key)) setUseExternalPDFReader(Boolean.valueOf(value));
			else if (keyNames[8].equalsIgnoreCase(key)) setAllowNonWindowForQC(Boolean.valueOf(value));
			else if (keyNames[38].equalsIgnoreCase(key)) setHideFinalSummaryWindow(Boolean.valueOf(value));
			else if (keyNames[14].equalsIgnoreCase(key)) setShowFinalSummaryWindowAnyway(Boolean.valueOf(value));
			else if (keyNames[31].equalsIgnoreCase(key)) setUseOCSPoverCRL(Boolean.valueOf(value));
			else if (keyNames[27].equalsIgnoreCase(key)) setUseTSL(Boolean.valueOf(value));
			else if (keyNames[29].equalsIgnoreCase(key)) setCheckKeyUsage(Boolean.valueOf(value));
			else if (keyNames[13].equalsIgnoreCase(key)) setQualifiedNonrepudation(Boolean.valueOf(value));
			else if (keyNames[26].equalsIgnoreCase(key)) setOmitTSLforPoland(Boolean.valueOf(value));
			else if (keyNames[19].equalsIgnoreCase(key)) setPdfStampRequired(Boolean.valueOf(value));
			else if (keyNames[20].equalsIgnoreCase(key)) setPreVerifySignature(Boolean.valueOf(value));
			else if (keyNames[35].equalsIgnoreCase(key)) setOmitInsertedDataFromResult(Boolean.valueOf(value));
			else if (keyNames[7].equalsIgnoreCase(key)) setApplicationName(value);
			else if (keyNames[12].equalsIgnoreCase(key)) setApplicationVersion(value);
			else if (keyNames[45].equalsIgnoreCase(key)) setUserLocalStoreFile(value);
			else if (keyNames[15].equalsIgnoreCase(key)) setUseEnvelopedTransform(Boolean.valueOf(value));
			else if (keyNames[33].equalsIgnoreCase(key)) setLocalVerificationOnly(Boolean.valueOf(value));
			else if (keyNames[39].equalsIgnoreCase(key)) setLoggingLevel(Integer.valueOf(value));
			else if (keyNames[22].equalsIgnoreCase(key)) setMaxP11SessionsSize(Integer.valueOf(value));
			else if (keyNames[17].equalsIgnoreCase(key)) setUseExternalProviders(Boolean.valueOf(value));
			else if (keyNames[55].equalsIgnoreCase(key)) setMoveUriParamsToRequestBody(Boolean.valueOf(value));
			else processed = false;
		} catch (Exception e) {
			// Conversion errors are rethrown unchanged, so nothing is recorded when a value fails
			// to parse.
			throw e;
		}
		// Example: an unrecognised key "foo" throws with the message keyNames[46] + "foo".
		if (!processed) {
			throw new Exception(keyNames[46] + key);
		}
		else {
			// Stores the original text rather than the converted value, under the key as the
			// caller spelled it. Properties keys are case-sensitive, so spellings that differ only
			// in case become separate entries.
			properties.setProperty(key, value);
		}
	}

	public static String getUserLocalStoreFile() {
		return userLocalStoreFile;
	}

	public static void setUserLocalStoreFile(String userLocalStoreFile) {
		SdkSettings.userLocalStoreFile = userLocalStoreFile;
	}

	/**
	 * Returns the shared object itself, not a copy. Edits made through it do not reach the typed
	 * fields.
	 */
	public static Properties getProperties() {
        return properties;
    }

    public static boolean isXmlOutputOneLine() {
        return xmlOutputOneLine;
    }
    
    private static void setXmlOutputOneLine(boolean xmlOutputOneLine) {
        SdkSettings.xmlOutputOneLine = xmlOutputOneLine;
    }

    /**
     * Always true; the matching setter discards its argument.
     */
    public static boolean isGuiNewMode() {
        return true;
    }

    private static void setGuiNewMode(boolean guiNewMode) {
    	//ignore
    }

	/**
	 * 0 until set; the setters store any int, including negatives, with no range check.
	 */
	public static int getGuiWindowWidth() {
		return guiWindowWidth;
	}

	private static void setGuiWindowWidth(int guiWindowWidth) {
		SdkSettings.guiWindowWidth = guiWindowWidth;
	}

	public static int getGuiWindowHeight() {
		return guiWindowHeight;
	}

	private static void setGuiWindowHeight(int guiWindowHeight) {
		SdkSettings.guiWindowHeight = guiWindowHeight;
	}

	/**
	 * Defaults to 1 from the static initializer.
	 */
	public static int getGuiPreviewMode() {
		return guiPreviewMode;
	}

	private static void setGuiPreviewMode(int guiPreviewMode) {
		SdkSettings.guiPreviewMode = guiPreviewMode;
	}

	public static boolean isGuiNoWindowShowCerts() {
		return guiNoWindowShowCerts;
	}

	private static void setGuiNoWindowShowCerts(boolean guiNoWindowShowCerts) {
		SdkSettings.guiNoWindowShowCerts = guiNoWindowShowCerts;
	}

	public static boolean isUseExternalPDFReader() {
		return useExternalPDFReader;
	}

	private static void setUseExternalPDFReader(boolean useExternalPDFReader) {
		SdkSettings.useExternalPDFReader = useExternalPDFReader;
	}

	public static boolean isAllowNonWindowForQC() {
		return allowNonWindowForQC;
	}

	private static void setAllowNonWindowForQC(boolean allowNonWindowForQC) {
		SdkSettings.allowNonWindowForQC = allowNonWindowForQC;
	}

	public static boolean isHideFinalSummaryWindow() {
		return hideFinalSummaryWindow;
	}

	private static void setHideFinalSummaryWindow(boolean hideFinalSummaryWindow) {
		SdkSettings.hideFinalSummaryWindow = hideFinalSummaryWindow;
	}

	public static boolean isShowFinalSummaryWindowAnyway() {
		return showFinalSummaryWindowAnyway;
	}

	/**
	 * Public, unlike the GUI setters above, so callers can change it without going through set.
	 */
	public static void setShowFinalSummaryWindowAnyway(boolean showFinalSummaryWindowAnyway) {
		SdkSettings.showFinalSummaryWindowAnyway = showFinalSummaryWindowAnyway;
	}

	public static boolean isUseOCSPoverCRL() {
		return useOCSPoverCRL;
	}

	public static void setUseOCSPoverCRL(boolean useOCSPoverCRL) {
		SdkSettings.useOCSPoverCRL = useOCSPoverCRL;
	}

	public static boolean isUseTSL() {
		return useTSL;
	}

	public static void setUseTSL(boolean useTSL) {
		SdkSettings.useTSL = useTSL;
	}

	public static boolean isCheckKeyUsage() {
		return checkKeyUsage;
	}

	public static void setCheckKeyUsage(boolean checkKeyUsage) {
		SdkSettings.checkKeyUsage = checkKeyUsage;
	}

	public static boolean isQualifiedNonrepudation() {
		return qualifiedNonrepudation;
	}

	public static void setQualifiedNonrepudation(boolean qualifiedNonrepudation) {
		SdkSettings.qualifiedNonrepudation = qualifiedNonrepudation;
	}

	public static boolean isPdfStampRequired() {
		return pdfStampRequired;
	}

	public static void setPdfStampRequired(boolean pdfStampRequired) {
		SdkSettings.pdfStampRequired = pdfStampRequired;
	}

	public static boolean isPreVerifySignature() {
		return preVerifySignature;
	}

	public static void setPreVerifySignature(boolean preVerifySignature) {
		SdkSettings.preVerifySignature = preVerifySignature;
	}

	public static boolean isOmitInsertedDataFromResult() {
		return omitInsertedDataFromResult;
	}

	public static void setOmitInsertedDataFromResult(boolean omitInsertedDataFromResult) {
		SdkSettings.omitInsertedDataFromResult = omitInsertedDataFromResult;
	}

	public static String getApplicationName() {
		// In batch mode this returns the stored name as is, possibly null. In interactive mode it
		// returns keyNames[41] followed by the name, but only when both name and version are
		// non-null, non-empty and shorter than 50 characters; otherwise it returns an empty
		// string. Example: interactive, name "Tool", version null gives an empty string.
		return isBatchMode() ? applicationName : applicationName != null && applicationVersion != null && !applicationName.isEmpty() && !applicationVersion.isEmpty() && applicationName.length() < 50 && applicationVersion.length() < 50 ? keyNames[41] + applicationName : "";
	}

	public static void setApplicationName(String applicationName) {
		// A null name, or one of 50 or more characters, is dropped and the previous name is kept.
		if (applicationName != null && applicationName.length() < 50)
			SdkSettings.applicationName = applicationName;
	}

	public static String getApplicationVersion() {
		// In batch mode the stored version is returned. In interactive mode it is returned only
		// when name and version pass the same checks as getApplicationName. Failing that, the
		// package manifest's implementation version is used.
		boolean i = isInteractive();
		String v;
		if (!i) {
			// in batch mode the stored version is returned as is
			v = applicationVersion;
		}
		else if (applicationName != null && applicationVersion != null && !applicationName.isEmpty() && !applicationVersion.isEmpty() && applicationName.length() < 50 && applicationVersion.length() < 50)
			v = applicationVersion;
			else {
				// try extract the current jar version from the manifest if possible
				String manifestVersion = null;
				try {
					// getPackage can yield null for some class loaders; the catch treats any
					// resulting exception as a missing manifest version.
					manifestVersion = SdkSettings.class.getPackage().getImplementationVersion();
				} catch (Exception e2) {}
				// Example: in interactive mode with no name set and no manifest version, the
				// result is keyNames[28].
				v = i ? manifestVersion != null && !manifestVersion.isEmpty() ? manifestVersion : keyNames[28] : manifestVersion; 
			}
		return v;
	}

	public static void setApplicationVersion(String applicationVersion) {
		// Same 50-character limit as setApplicationName; rejected values leave the old version in
		// place.
		if (applicationVersion != null && applicationVersion.length() < 50)
			SdkSettings.applicationVersion = applicationVersion;
	}

	public static void setUseEnvelopedTransform(boolean useEnvelopedTransform) {
		SdkSettings.useEnvelopedTransform = useEnvelopedTransform;
	}

	public static boolean isUseEnvelopedTransform() {
		return useEnvelopedTransform;
	}

	public static void setLocalVerificationOnly(boolean localVerificationOnly) {
		SdkSettings.localVerificationOnly = localVerificationOnly;
	}

	public static boolean isLocalVerificationOnly() {
		return localVerificationOnly;
	}

	public static int getLoggingLevel() {
		return loggingLevel;
	}

	public static void setLoggingLevel(int loggingLevel) {
		SdkSettings.loggingLevel = loggingLevel;
	}
	
	/**
	 * Defaults to 0 and is set through set or directly, with no range check.
	 */
	public static int getMaxP11SessionsSize() {
		return maxP11SessionsSize;
	}

	public static void setMaxP11SessionsSize(int maxP11SessionsSize) {
		SdkSettings.maxP11SessionsSize = maxP11SessionsSize;
	}

	/**
	 * The TSA credentials are not reachable through set; only direct setter calls change them, and
	 * they default to null.
	 */
	public static String getTsaBasicAuth_username() {
		return tsaBasicAuth_username;
	}

	public static void setTsaBasicAuth_username(String username) {
		SdkSettings.tsaBasicAuth_username = username;
	}

	public static String getTsaBasicAuth_password() {
		return tsaBasicAuth_password;
	}

	public static void setTsaBasicAuth_password(String password) {
		SdkSettings.tsaBasicAuth_password = password;
	}

	public static boolean isUseExternalProviders() {
		return useExternalProviders;
	}

	public static void setUseExternalProviders(boolean useExternalProviders) {
		SdkSettings.useExternalProviders = useExternalProviders;
	}

	public static boolean isMoveUriParamsToRequestBody() {
		return moveUriParamsToRequestBody;
	}

	public static void setMoveUriParamsToRequestBody(boolean moveUriParamsToRequestBody) {
		SdkSettings.moveUriParamsToRequestBody = moveUriParamsToRequestBody;
	}

	/**
	 * Not reachable through set. Switching it changes what getApplicationName and
	 * getApplicationVersion return.
	 */
	public static void setBatchMode(boolean batchMode) {
		SdkSettings.batchMode = batchMode;
	}

	public static boolean isBatchMode() {
		return batchMode;
	}

	
	/**
	 * Each KEY_n constant equals keyNames[n] and is fixed at class load. None of the indices
	 * exposed this way is one that set, getApplicationName or getApplicationVersion reads.
	 */
	public static final String KEY_23;

	public static final String KEY_50;

	public static final String KEY_21;

	public static final String KEY_58;

	public static final String KEY_1;

	public static final String KEY_53;

	public static final String KEY_37;

	public static final String KEY_18;

	public static final String KEY_25;

	public static final String KEY_32;

	public static final String KEY_24;

	public static final String KEY_51;

	public static final String KEY_9;

	public static final String KEY_48;

	public static final String KEY_36;

	public static final String KEY_49;

	public static final String KEY_44;

	public static final String KEY_47;

	public static final String KEY_30;

	public static final String KEY_4;

	public static final String KEY_57;

	public static final String KEY_59;

	public static final String KEY_16;

	public static final String KEY_54;

	public static final String KEY_11;

	public static final String KEY_2;

	public static final String KEY_34;

	public static final String KEY_43;

	public static final String KEY_40;

	public static final String KEY_3;
	
	/**
	 * The array filled by the static initializer. Every lookup indexes it directly, so each index
	 * used must stay below its 60 slots.
	 */
	private static final String[] keyNames;

	
	/**
	 * getApplicationVersion branches on this value, and getApplicationName branches on
	 * isBatchMode, its negation.
	 */
	public static boolean isInteractive() {
		return !isBatchMode();
	}
	
}
