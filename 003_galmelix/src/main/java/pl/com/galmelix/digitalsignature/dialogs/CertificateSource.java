package pl.com.galmelix.digitalsignature.dialogs;

import java.io.IOException;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

/**
 * Interfejs do pobierania kluczy i certyfikatów
 */
public interface CertificateSource {
	/**
	 * Czy w tej chwili jest w stanie dostarczyć dane
	 * @return true, jeśli dane są dostępne
	 */
	public boolean isAvailable () throws ProviderException, IOException,
	                                     InvalidBERException;
	/**
	 * Udostępnia certyfikaty.
	 * @param needPrivate true, jeżeli do certyfikatu ma być podłączony 
	 * <code>PrivateKey</code>
	 * @return zbiór uchwytów do obsługi certyfikatów
	 */
	public KeyCertInfo[] getCertificates (boolean needPrivate,
										  IPasswordHandler passHandler);
	/**
	 * Udostępnia pary kluczy.
	 * @param needSecret true, jeżeli klucz prywatny ma być dostępny
	 * @return zbiór uchwytów do obsługi kluczy
	 */
	public KeyCertInfo[] getKeyPairs (boolean needSecret,
			  						  IPasswordHandler passHandler);
	/**
	 * Importuje nowy certyfikat.
	 * @return true jeśli importowanie się powiodło, false gdy wystąpi błąd.
	 */
	public boolean acceptCertificate (KeyCertInfo cert);
	/**
	 * Usuwa dany certyfikat
	 * @return true jeśli usuwanie się powiodło, false gdy wystąpi błąd.
	 */
	public boolean rejectCertificate (KeyCertInfo cert);
}
