package pl.com.galmelix.xml.xades;

import pl.com.galmelix.crypto.library.adapters.SecureAdapterBase;

/**
 * The XAdES upgrade service VerifyingAdapter hands its password container, certificate factory and
 * action listener (SecureAdapterBase's setters) and gives to its {@link XadesVerifier}. Only those
 * members are called; the upgrade itself (adding time stamps and validation data) is not written:
 * the XAdES element names it would write are hidden.
 */
public class XadesUpdateService extends SecureAdapterBase {
}
