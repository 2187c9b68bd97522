/*
 * Wraps JCA operations for the SDK: Base64 conversion between strings, byte arrays, streams and
 * files; message digests; signature verification against the public key of a JSS certificate;
 * wrapping a key with that public key; and symmetric cipher setup. toPublicKey turns a
 * certificate's SubjectPublicKeyInfo into a JCA PublicKey, and verifySignature,
 * initVerifySignature and encryptKey all go through it. Algorithm, provider, charset and
 * transformation names come from the static decodedStrings table, which the static initializer
 * fills before any method can run. The same initializer registers the Bouncy Castle provider when
 * a provider of a given name is missing. Most failures are rethrown as ProviderException carrying
 * only the original message.
 */
package pl.com.galmelix.crypto.provider;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.mozilla.jss.asn1.OBJECT_IDENTIFIER;
import org.mozilla.jss.pkix.cert.Certificate;
import org.mozilla.jss.pkix.primitive.SubjectPublicKeyInfo;

import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;
import pl.com.galmelix.properties.internal.SdkSettings;
import pl.com.galmelix.e.base64.Base64;

public class PublicProvider implements IPublicProvider{

    @Override
    public byte[] b64ToBin(String b64)
            throws ProviderException
    {
        // getBytes() uses the platform default charset before the byte-array overload decodes the
        // text.
        return b64ToBin(b64.getBytes());
    }

    public byte[] b64ToBin(File b64File)
            throws ProviderException
    {
        // The whole file is decoded into memory. Any exception, including a missing file, becomes
        // a ProviderException with only its message, so the exception type is lost.
        try (InputStream in = new FileInputStream(b64File);
                ByteArrayOutputStream result = new ByteArrayOutputStream()) {
            Base64.decodeStream(in, result);
            return result.toByteArray();
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    public void b64ToBin(File b64File, File output) throws ProviderException {
        // Decoded bytes go straight to the output file, so memory use does not grow with input
        // size. FileOutputStream creates or truncates the output before decoding starts.
        try (InputStream in = new FileInputStream(b64File);
                OutputStream result = new FileOutputStream(output)) {
            Base64.decodeStream(in, result);
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    public byte[] b64ToBin(byte[] b64)
            throws ProviderException
    {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(b64);

            Base64InputStream base64InputStream = new Base64InputStream(bais);

            // Decoded data is never longer than its Base64 text, so b64.length bytes are enough.
            // The result holds whatever a single read call returns.
            byte[] buffer = new byte[b64.length];
            int read = base64InputStream.read(buffer);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // read returns -1 for an empty input, and an empty array is returned then.
            if (read > 0) {
                baos.write(buffer, 0, read);
            }

            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProviderException(e.getMessage());
        }
    }

    public byte[] binToB64(InputStream input, int maxChar)
            throws ProviderException
    {
        Base64OutputStream bos = null;

        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            PrintStream ps = new PrintStream(baos);

            // A positive maxChar is passed to Base64OutputStream as a line length. Zero or a
            // negative value uses its default constructor.
            if (maxChar > 0) {
                bos = new Base64OutputStream(ps, maxChar);
            } else {
                bos = new Base64OutputStream(ps);
            }

            // The input is copied in 32 KiB chunks until read returns -1. The input stream is not
            // closed here, so the caller still owns it.
            byte[] buffer = new byte[32768];
            int read;
            while ((read = input.read(buffer)) != -1) {
                bos.write(buffer, 0, read);
            }

            // flush pushes buffered output through the PrintStream into baos before its bytes are
            // taken.
            bos.flush();

            return baos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            throw new ProviderException(e.getMessage());
        } finally {
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String binToB64(byte[] data)
            throws ProviderException
    {
        // The line length is 16 unless SdkSettings asks for one-line XML output. In that case 0
        // selects the default-constructed stream.
        int maxCharTemp = 16;
        if (SdkSettings.isXmlOutputOneLine()) {
            maxCharTemp = 0;
        }
        byte[] b64Bytes = binToB64(new ByteArrayInputStream(data), maxCharTemp);

        String string;
        try {
            // The charset name is taken from table entry 18. trim drops leading and trailing
            // whitespace, such as a final line break.
            string = new String(b64Bytes, decodedStrings[18]).trim();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            throw new ProviderException(e.getMessage());
        }

        return string;
    }

    @Override
    public byte[] binToB64Bytes(InputStream in)
            throws ProviderException
    {
        int maxCharTemp = 16;
        if (SdkSettings.isXmlOutputOneLine()) {
            maxCharTemp = 0;
        }
        // Makes the same line-length choice as binToB64(byte[]), but returns the encoded bytes
        // instead of a String.
        return binToB64(in, maxCharTemp);
    }

    public void binToB64Bytes(InputStream in, OutputStream output) throws ProviderException {
        try
        {
            // Unlike binToB64, this makes no line-length choice and builds no buffer. Neither
            // stream is closed here.
            Base64.encodeStream(in, output);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw new ProviderException(e.getMessage());
        }
    }

    /** The digest by the default algorithm (SupportedDigestAlgorithm.getDefault()). */
    public byte[] hashMessage(byte[] data) throws ProviderException {
        return hashMessage(data, SupportedDigestAlgorithm.getDefault());
    }

    /** The digest of the stream by the default algorithm (SupportedDigestAlgorithm.getDefault()). */
    public byte[] hashMessage(InputStream in) throws ProviderException {
        return hashMessage(in, SupportedDigestAlgorithm.getDefault());
    }

    @Override
    public byte[] hashMessage(byte[] data, SupportedDigestAlgorithm alg)
            throws ProviderException
    {
        try {
            // alg.toString() is used as the JCA algorithm name, so the enum's string form must be
            // a name MessageDigest knows. A fresh instance per call means no digest state is
            // shared between calls or threads.
            MessageDigest md = MessageDigest.getInstance(alg.toString());

            byte[] digest = md.digest(data);
            return digest;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    @Override
    public byte[] hashMessage(InputStream in, SupportedDigestAlgorithm alg)
            throws ProviderException
    {
        try
        {
            // Reads use a 100 KiB buffer. The >= 0 test keeps looping on a zero-byte read and
            // stops only at -1.
            byte[] buf = new byte[102400];
            MessageDigest md = MessageDigest.getInstance(alg.toString());
            int length = 0;
            while ((length = in.read(buf)) >= 0) {
                md.update(buf, 0, length);
            }
            byte[] digest = md.digest();
            return digest;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
      }

    public byte[] hashFile(File f, SupportedDigestAlgorithm alg)
            throws ProviderException, FileNotFoundException
    {
        // A FileNotFoundException from opening the file propagates as is. Errors while reading
        // come back as ProviderException.
        InputStream in = new FileInputStream(f);
        byte[] digest = hashMessage(in, alg);
        return digest;
    }

    /**
     * Picks a KeyFactory by comparing the key's algorithm name, case-insensitively, with two table
     * entries. Otherwise it compares the algorithm OID with a third entry. Every branch decodes
     * the same X.509 SubjectPublicKeyInfo encoding. If any step fails, it prints the algorithm,
     * format and stack trace and returns null, which callers then pass on.
     */
    PublicKey toPublicKey(SubjectPublicKeyInfo spki)
    {
        KeyFactory factory = null;
        PublicKey key = null;
        X509EncodedKeySpec x509keyspec = new X509EncodedKeySpec(spki.getEncoded());
        try {
            if ((spki.getAlgorithm() != null) &&
                    (spki.getAlgorithm().equalsIgnoreCase(decodedStrings[5]))) {
                factory = KeyFactory.getInstance(decodedStrings[0]);
                key = factory.generatePublic(x509keyspec);
            } else if ((spki.getAlgorithm() != null) &&
                    (spki.getAlgorithm().equalsIgnoreCase(decodedStrings[3]))) {
                factory = KeyFactory.getInstance(decodedStrings[4]);
                key = factory.generatePublic(x509keyspec);
            } else {
                // A null algorithm name also reaches this branch, which relies only on the OID.
                boolean b = spki.getAlgorithmIdentifier().getOID().equals(new OBJECT_IDENTIFIER(decodedStrings[21]));
                if (b) {
                    // If the first factory name is unavailable, entry 9 is tried instead. A
                    // failure of that fallback lands in the outer catch and yields null.
                    try {
                        factory = KeyFactory.getInstance(decodedStrings[15]);
                    } catch (Exception e) {
                        factory = KeyFactory.getInstance(decodedStrings[9]);
                    }
                } else {
                    factory = KeyFactory.getInstance(decodedStrings[7]);
                }
                key = factory.generatePublic(x509keyspec);
            }
        } catch (Exception e) {
            System.out.println(spki.getAlgorithm());
            System.out.println(spki.getFormat());
            e.printStackTrace();
        }
        return key;
    }

    @Override
    public boolean verifySignature(byte[] data, byte[] sig, SupportedSignatureAlgorithm alg, Certificate cert)
            throws ProviderException
    {
        boolean rc = false;

        // Only a null algorithm raises ProviderException. Every later failure makes the method
        // return false.
        if (alg == null) {
            throw new ProviderException(decodedStrings[25]);
        }
        // If the algorithm name contains neither of two table substrings, the name is used
        // directly as the Signature algorithm. Otherwise the PSS branch below builds explicit
        // parameters.
        if ((!alg.toString().contains(decodedStrings[14])) && (!alg.toString().contains(decodedStrings[22])))
        {
            try {
                PublicKey pub = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
                // getSignature prefers the provider named by entry 1 when it is registered.
                Signature rsaSig = getSignature(alg.toString(), decodedStrings[1]);
                rsaSig.initVerify(pub);
                rsaSig.update(data);
                rc = rsaSig.verify(sig);
            } catch (Exception e) {
                // An exception, such as a null key from toPublicKey or a malformed signature, is
                // printed and rc stays false. A caller therefore sees an error and an invalid
                // signature the same way.
                System.err.println(e.getMessage());
            }
        } else {
            try {
                PublicKey pub = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
                PSSParameterSpec param;
               // One set pairs MGF1 with SHA-256 and a 32-byte salt; the other pairs MGF1 with
               // SHA-512 and a 64-byte salt. Each salt equals its digest's output length (32 and
               // 64 bytes), and the trailer field is 1 in both.
               if ((alg.toString().contains(decodedStrings[12])) || (alg.toString().equalsIgnoreCase(decodedStrings[20])))
                {
                    param = new PSSParameterSpec(decodedStrings[11], decodedStrings[8], MGF1ParameterSpec.SHA256, 32, 1);
                }
                else
                {
                    param = new PSSParameterSpec(decodedStrings[19], decodedStrings[24], MGF1ParameterSpec.SHA512, 64, 1);
                }
                // The parameters are set on the Signature before initVerify and update, so
                // verification runs with them.
                Signature rsaPssSig = getSignature(decodedStrings[6], decodedStrings[1]);
                rsaPssSig.setParameter(param);

                rsaPssSig.initVerify(pub);
                rsaPssSig.update(data);
                boolean result = rsaPssSig.verify(sig);
                rc = result;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rc;
    }

    /**
     * The named provider is used only if Security has it registered. Otherwise default JCA
     * provider selection applies, so an absent provider does not raise NoSuchProviderException.
     */
    private Signature getSignature(String algorithm, String provider)
            throws NoSuchAlgorithmException, NoSuchProviderException
    {
        Signature result;
        if (Security.getProvider(provider) != null)
            result = Signature.getInstance(algorithm, provider);
        else {
            result = Signature.getInstance(algorithm);
        }

        return result;
    }

    @Override
    public Signature initVerifySignature(Certificate cert, SupportedSignatureAlgorithm alg)
            throws ProviderException
    {
        try
        {
            PublicKey pub = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
            // Unlike verifySignature, there is no PSS branch and no provider preference. The
            // caller feeds data with update and then calls verify. A null key from toPublicKey
            // makes initVerify throw, which surfaces as ProviderException.
            Signature sig = Signature.getInstance(alg.toString());
            sig.initVerify(pub);
            return sig;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    @Override
    public byte[] encryptKey(byte[] keyToCipher, Certificate cert)
            throws ProviderException
    {
        try
        {
            PublicKey pub = toPublicKey(cert.getInfo().getSubjectPublicKeyInfo());
            // The transformation comes from table entry 16. doFinal encrypts in one call, so
            // keyToCipher must fit the size limit set by the key length and padding.
            Cipher rsaCipher = Cipher.getInstance(decodedStrings[16]);
            rsaCipher.init(Cipher.ENCRYPT_MODE, pub);

            byte[] cipherKey = rsaCipher.doFinal(keyToCipher);
            return cipherKey;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    @Override
    public Cipher initCipher(String algorithmMode, Key key, IvParameterSpec iv, int mode)
            throws ProviderException
    {
        try
        {
            Cipher result = Cipher.getInstance(algorithmMode);

            // Without a caller IV, a random block-sized IV is made with the SecureRandom algorithm
            // from entry 13. The caller can read it back with getIV() on the returned cipher. A
            // block size of 0 gives an empty IV.
            if (iv == null) {
                byte[] ivBytes = new byte[result.getBlockSize()];
                SecureRandom.getInstance(decodedStrings[13])
                        .nextBytes(ivBytes);
                iv = new IvParameterSpec(ivBytes);
            }

            result.init(mode, key, iv);
            return result;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    public Cipher initCipher(String algorithm, int mode, String password)
            throws ProviderException
    {
        try
        {
            String algoMode = algorithm.toUpperCase();
            String[] aa = algoMode.split("");
            algorithm = aa[0];

            Cipher result = Cipher.getInstance(algoMode);

            // The key is the SHA-256 digest of the password bytes in the default charset.
            // Arrays.copyOf cuts it or pads it with zeros to the byte length computed below. For
            // example, a maximum of 128 bits keeps 16 bytes.
            byte[] digest = hashMessage(password.getBytes(), SupportedDigestAlgorithm.SHA256);
            // For this algorithm the length is three times another algorithm's maximum. For
            // example, 64 bits gives 3 * 64 / 8 = 24 bytes.
            if (algorithm.equals(decodedStrings[17]))
                digest = Arrays.copyOf(digest,
                        3 * Cipher.getMaxAllowedKeyLength(decodedStrings[23]) / 8);
            else {
                digest = Arrays.copyOf(digest,
                        Cipher.getMaxAllowedKeyLength(algorithm) / 8);
            }

            // The IV is all zero bytes of the block size. The same password therefore always gives
            // the same key and IV, so encryption and decryption with one password pair up.
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[result.getBlockSize()]);
            SecretKeySpec aes = new SecretKeySpec(digest, algorithm);
            result.init(mode, aes, ivSpec);
            return result;
        } catch (Exception e) {
            throw new ProviderException(e.getMessage());
        }
    }

    /**
     * Filled once by the static initializer. Its fixed indexes are used all through the class, so
     * the order of entries must not change.
     */
    private static final String[] decodedStrings;

    static
    {
        // decode the string table: two blocks, each made of parts whose lengths are stored inline
        String[] strings = new String[26];
        int stringIndex = 0;
        String encoded = "";
        int encodedLength = "".length();
        // Each block has its own first part length and key character: 3 and 'G' for the first
        // block, 4 and 'Y' for the second.
        char partLength = '\003';
        int strIndex = -1;
        char keyChar = 'G';
        boolean secondBlock = false;
        while (encodedLength > 0)
        {
            strIndex++;
            char[] charArray = encoded.substring(strIndex, strIndex + partLength).toCharArray();
            int charIndex = 0;
            do {
                int mask = switch (charIndex % 7) {
                    case 0 -> '~';
                    case 1 -> 'k';
                    case 2 -> '~';
                    case 3 -> '\007';
                    case 4 -> '\t';
                    case 5 -> ';';
                    default -> 'H';
                };
                // Each character is XORed with keyChar ^ mask, where the mask cycles through seven
                // values by position within the part. Applying the same XOR again restores the
                // original character.
                charArray[charIndex] = ((char)(charArray[charIndex] ^ (keyChar ^ mask)));
                charIndex++;
            } while (charIndex < charArray.length);

            strings[(stringIndex++)] = new String(charArray).intern();

            // strIndex now points at the character that stores the next part's length. The
            // strIndex++ at the top of the loop then skips over it.
            strIndex += partLength;
            if (strIndex < encodedLength) {
                partLength = encoded.charAt(strIndex);
                continue;
            }
            // The end of the first block resets the state for the second block. The end of the
            // second block leaves the loop.
            if (secondBlock) {
                break;
            }
            encoded = "";
            encodedLength = "".length();
            partLength = '\004';
            strIndex = -1;
            keyChar = 'Y';
            secondBlock = true;
        }
        decodedStrings = strings;

        try
        {
            // The provider is added only when absent, so it is not registered twice. A failure is
            // only printed, and the class still loads.
            if (Security.getProvider(decodedStrings[2]) == null) {
                Security.addProvider(new BouncyCastleProvider());
            }
        } catch (Exception e) {
            System.err.println(decodedStrings[10] + e.getMessage());
        }
    }
}
