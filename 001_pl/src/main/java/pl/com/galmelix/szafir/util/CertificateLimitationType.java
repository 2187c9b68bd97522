package pl.com.galmelix.szafir.util;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Enum zawierający możliwe rodzaje ograniczenia certyfikatów, wybierane przy podpisywaniu.
 * 
 */
public enum CertificateLimitationType {
	EVERY_DEFINITE_CERT,
	QUALIFIED_CERT,
	UNQUALIFIED_CERT,
	ADVISABLE_CERT,
	PERSONAL_CERT;	
	
	@Override
	public String toString() {
		// The label is looked up by ordinal, so reordering the constants changes which text each
		// one shows. Stored profile values are also indexes into values().
		return ResourceManager.getString(CertificateLimitationType.class, "limitationComboBox.model." + ordinal());
	}
}
