package pl.com.galmelix.crypto.library.gui.viewer;

import pl.com.galmelix.crypto.provider.KeyCertInfo;

/** Podgląd dokumentu, na którym składa się podpis: certyfikat podpisującego, blokada, włączenie podpisu. */
public interface SignatureControl {

	/**
	 * The flag comes with the certificate, while enableSigning takes no argument.
	 */
	void showCertificateInfo(KeyCertInfo certInfo, boolean enable);

	void lockDocument();

	void enableSigning();
}
