package pl.com.galmelix.common.cert.api;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;

/**
 * A source of the signing certificates (with their keys) available to the user.
 */
public interface CertInfoSource {

	/**
	 * The signing certificates.
	 *
	 * @param reload true reads them again instead of using those read before
	 * @param password asks for the passwords the key stores need
	 */
	KeyCertInfo[] getSigningInfos(boolean reload, IPasswordHandler password);
}
