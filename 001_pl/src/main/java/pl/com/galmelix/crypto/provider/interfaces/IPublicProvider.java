/*
 * Declares operations on public data, each reporting failure as ProviderException. Two shapes
 * recur: one-shot calls that take the whole input and return the result, and init calls that
 * return a JCA Signature or Cipher which the caller then drives itself. Digests accept either a
 * byte array or a stream.
 */
package pl.com.galmelix.crypto.provider.interfaces;

import java.io.InputStream;
import java.security.Key;
import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.mozilla.jss.pkix.cert.Certificate;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.ProviderException;

/** Operations that need no private key: Base64, digests, signature verification, key wrapping. */
public interface IPublicProvider {
    byte[] b64ToBin(String b64) throws ProviderException;
    String binToB64(byte[] data) throws ProviderException;
    /**
     * Unlike binToB64, this reads its input from a stream and returns the Base64 text as bytes
     * rather than as a String.
     */
    byte[] binToB64Bytes(InputStream in) throws ProviderException;
    byte[] hashMessage(byte[] data, SupportedDigestAlgorithm alg) throws ProviderException;
    byte[] hashMessage(InputStream in, SupportedDigestAlgorithm alg) throws ProviderException;
    boolean verifySignature(byte[] data, byte[] sig, SupportedSignatureAlgorithm alg, Certificate cert) throws ProviderException;
    Signature initVerifySignature(Certificate cert, SupportedSignatureAlgorithm alg) throws ProviderException;
    byte[] encryptKey(byte[] keyToCipher, Certificate cert) throws ProviderException;
    Cipher initCipher(String algorithmMode, Key key, IvParameterSpec iv, int mode) throws ProviderException;
}
