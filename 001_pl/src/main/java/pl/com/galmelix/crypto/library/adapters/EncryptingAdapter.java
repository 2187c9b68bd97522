/*
 * Encryption reads the whole input into memory and, if set, zips it under the source name. A
 * CMSEnvelopedDataGenerator then wraps it, with one key-transport recipient per configured
 * certificate. Decryption parses the envelope, records its recipients, and tries each configured
 * key against them; the matched key's provider unwraps the content key through ProviderRecipient.
 * Each encrypt and decrypt call builds a fresh result wrapper, brackets its work with
 * fireBeginAction and fireEndAction, and records exceptions instead of throwing them.
 */
package pl.com.galmelix.crypto.library.adapters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URI;
import java.nio.file.Files;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.KeyTransRecipient;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientOperator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.operator.InputDecryptor;

import pl.com.galmelix.crypto.library.EncryptionType;
import pl.com.galmelix.crypto.library.properties.EncryptingProperties;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.transport.InputData;
import pl.com.galmelix.transport.OutputData;

/**
 * Encrypts files for the recipients' certificates as CMS enveloped data (RFC 5652, the content
 * key wrapped with each recipient's RSA key; optionally the file packed in a ZIP first), and
 * decrypts them with a recipient's private key, which its provider unwraps.
 * Result codes: 0 done, 1 failed, 2 none of the given keys is a recipient of the file.
 */
public class EncryptingAdapter extends EncryptingAdapter2 {

    /**
     * Stores both in inherited fields; the password container is later handed to the provider when
     * a content key is unwrapped.
     */
    public EncryptingAdapter(EncryptingProperties properties, PasswordContainer passwordContainer) {
        this.properties = properties;
        this.passwordContainer = passwordContainer;
    }

    @Override
    public EncryptingResultWrapper encryptFile(URI i, URI o) {
        EncryptingResultWrapper wrapper = newResult();
        // The encrypting methods pass 0 to the action events, and decrypt passes 1.
        fireBeginAction(0);
        try {
            byte[] data = Files.readAllBytes(new File(i).toPath());
            // The input's file name becomes the ZIP entry name when compression is on. A failure
            // still reaches fireEndAction, because fail records the exception rather than
            // rethrowing it.
            write(o, encrypt(data, new File(i).getName()));
        } catch (Exception e) {
            fail(wrapper, e);
        }
        fireEndAction(0);
        return wrapper;
    }

    @Override
    public EncryptingResultWrapper encryptFileForSigning(URI i, URI o) {
        // Gives the same output as encryptFile; nothing differs for signing.
        return encryptFile(i, o);
    }

    @Override
    public EncryptingResultWrapper encryptStream(InputData i, OutputData o) {
        EncryptingResultWrapper wrapper = newResult();
        fireBeginAction(0);
        try {
            // Data held in memory has no file name, so "data" names the ZIP entry.
            byte[] encrypted = encrypt(read(i), i.isURI() ? new File(i.getInputURI()).getName() : "data");
            OutputStream out = o.toStream();
            out.write(encrypted);
            // The stream is closed through the OutputData; if writing throws, closeStream is
            // skipped.
            o.closeStream();
        } catch (Exception e) {
            fail(wrapper, e);
        }
        fireEndAction(0);
        return wrapper;
    }

    @Override
    public EncryptingResultWrapper encryptStreamForSigning(InputData i, OutputData o) {
        return encryptStream(i, o);
    }

    @Override
    public List<IssuerAndSerialNumberWrapper> getRecipients(URI i) throws Exception {
        // Throws on input that is not CMS enveloped data, unlike the methods that return wrappers.
        return recipientsOf(new CMSEnvelopedData(Files.readAllBytes(new File(i).toPath())));
    }

    @Override
    public List<IssuerAndSerialNumberWrapper> getRecipients(InputData i) throws Exception {
        return recipientsOf(new CMSEnvelopedData(read(i)));
    }

    /** Decrypts the file with the first of the properties' keys that is one of its recipients. */
    public EncryptingResultWrapper decrypt(URI i, URI o) {
        EncryptingResultWrapper wrapper = newResult();
        fireBeginAction(1);
        try {
            CMSEnvelopedData enveloped = new CMSEnvelopedData(Files.readAllBytes(new File(i).toPath()));
            // Recipients are recorded before decryption, so even a result of 2 tells the caller
            // who can open the file.
            wrapper.setRecipientInfos(recipientsOf(enveloped));
            byte[] content = null;
            List<KeyCertInfo> keys = properties.getRecipientKeyCertInfos();
            // Stops at the first key that yields content. Null entries are skipped, and a null key
            // list goes straight to result 2.
            for (int k = 0; keys != null && k < keys.size() && content == null; k++) {
                KeyCertInfo keyCertInfo = keys.get(k);
                if (keyCertInfo == null) {
                    continue;
                }
                X509Certificate cert = toCertificate(keyCertInfo.getCert());
                for (RecipientInformation recipient : enveloped.getRecipientInfos().getRecipients()) {
                    if (matches(recipient, cert)) {
                        // getContent runs the provider unwrap and reads all content through the
                        // cipher. A key or password failure surfaces as a CMSException and ends in
                        // result 1, so the remaining keys are not tried.
                        content = recipient.getContent(new ProviderRecipient(keyCertInfo));
                        break;
                    }
                }
            }
            if (content == null) {
                // None of the keys matched any recipient.
                wrapper.setResult(2);
            } else {
                // The content is written exactly as decrypted; a ZIP made by encrypt is not
                // unpacked here.
                write(o, content);
            }
        } catch (Exception e) {
            fail(wrapper, e);
        }
        fireEndAction(1);
        return wrapper;
    }

    private EncryptingResultWrapper newResult() {
        EncryptingResultWrapper wrapper = new EncryptingResultWrapper();
        wrapper.setResult(0);
        // Only the first wrapper created is kept in the inherited result field; later calls return
        // their own wrapper and leave that field untouched.
        if (result == null) {
            result = wrapper;
        }
        return wrapper;
    }

    /**
     * Records result 1, the exception message (possibly null) and the full stack trace as text.
     */
    private static void fail(EncryptingResultWrapper wrapper, Exception e) {
        wrapper.setResult(1);
        wrapper.setFailMessage(e.getMessage());
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        wrapper.setStackTrace(trace.toString());
    }

    private byte[] encrypt(byte[] data, String name) throws Exception {
        // The one-entry ZIP is built in memory; try-with-resources closes it, so the archive is
        // complete before toByteArray.
        if (properties.isZipCompression()) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(zipped)) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(data);
                zip.closeEntry();
            }
            data = zipped.toByteArray();
        }
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        // A null recipient list throws here and ends as result 1.
        for (KeyCertInfo keyCertInfo : properties.getRecipientKeyCertInfos()) {
            generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(toCertificate(keyCertInfo.getCert())));
        }
        // With no type configured AES is used; contentAlgorithm then picks AES-256 in CBC mode,
        // while DES3EDE picks triple DES in CBC mode.
        EncryptionType type = properties.getEncryptionType() == null ? EncryptionType.AES : properties.getEncryptionType();
        return generator.generate(new CMSProcessableByteArray(data),
                new JceCMSContentEncryptorBuilder(contentAlgorithm(type)).build()).getEncoded();
    }

    private static ASN1ObjectIdentifier contentAlgorithm(EncryptionType type) {
        return type == EncryptionType.DES3EDE ? CMSAlgorithm.DES_EDE3_CBC : CMSAlgorithm.AES256_CBC;
    }

    private static List<IssuerAndSerialNumberWrapper> recipientsOf(CMSEnvelopedData enveloped) {
        List<IssuerAndSerialNumberWrapper> list = new ArrayList<IssuerAndSerialNumberWrapper>();
        for (RecipientInformation recipient : enveloped.getRecipientInfos().getRecipients()) {
            // Only key-transport recipients named by issuer and serial are listed; those named by
            // subject key identifier have no issuer and are skipped.
            if (recipient.getRID() instanceof KeyTransRecipientId) {
                KeyTransRecipientId id = (KeyTransRecipientId) recipient.getRID();
                if (id.getIssuer() == null || id.getSerialNumber() == null) {
                    continue;
                }
                IssuerAndSerialNumberWrapper wrapper = new IssuerAndSerialNumberWrapper();
                try {
                    // The issuer is given in RFC 2253 form; if encoding it fails, BouncyCastle's
                    // own string form is used instead.
                    wrapper.setIssuer(new X500Principal(id.getIssuer().getEncoded()).getName(X500Principal.RFC2253));
                } catch (IOException e) {
                    wrapper.setIssuer(id.getIssuer().toString());
                }
                // The serial is written in hexadecimal without leading zeros, e.g. 255 gives "ff".
                wrapper.setSerialNumber(id.getSerialNumber().toString(16));
                list.add(wrapper);
            }
        }
        return list;
    }

    private static boolean matches(RecipientInformation recipient, X509Certificate cert) throws IOException {
        if (!(recipient.getRID() instanceof KeyTransRecipientId)) {
            return false;
        }
        KeyTransRecipientId id = (KeyTransRecipientId) recipient.getRID();
        // Both serial and issuer must match. X500Principal equality compares names in canonical
        // form, so differences in how the names are spelt as strings do not matter.
        return id.getSerialNumber() != null && id.getSerialNumber().equals(cert.getSerialNumber())
                && id.getIssuer() != null
                && new X500Principal(id.getIssuer().getEncoded()).equals(cert.getIssuerX500Principal());
    }

    private static X509Certificate toCertificate(byte[] der) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    private static byte[] read(InputData i) throws IOException {
        // URI input is read as a local file; any other input must already hold its bytes.
        return i.isURI() ? Files.readAllBytes(new File(i.getInputURI()).toPath()) : i.getData();
    }

    private static void write(URI o, byte[] data) throws IOException {
        // Creates the target file, or overwrites it if it exists.
        try (OutputStream out = new FileOutputStream(new File(o))) {
            out.write(data);
        }
    }

    /** A recipient whose content key the key's own provider unwraps (the private key never leaves it). */
    private class ProviderRecipient implements KeyTransRecipient {
        /**
         * The key to unwrap with; decrypt builds this only after the key's certificate has matched
         * this recipient.
         */
        private final KeyCertInfo keyCertInfo;

        ProviderRecipient(KeyCertInfo keyCertInfo) {
            this.keyCertInfo = keyCertInfo;
        }

        @Override
        public RecipientOperator getRecipientOperator(AlgorithmIdentifier keyEncAlg, final AlgorithmIdentifier contentEncAlg,
                byte[] encryptedContentKey) throws CMSException {
            try {
                // The encrypted content key goes to the key's own provider, together with the
                // password container, and only the symmetric key comes back.
                byte[] key = keyCertInfo.getPrivateProvider().decryptKey(encryptedContentKey, keyCertInfo, passwordContainer);
                // Anything other than triple DES is treated as AES, which covers both algorithms
                // encrypt produces.
                boolean des = CMSAlgorithm.DES_EDE3_CBC.equals(contentEncAlg.getAlgorithm());
                final Cipher cipher = Cipher.getInstance(des ? "DESede/CBC/PKCS5Padding" : "AES/CBC/PKCS5Padding");
                // For these CBC algorithms, the algorithm parameters are the IV, encoded as an
                // OCTET STRING.
                byte[] iv = ASN1OctetString.getInstance(contentEncAlg.getParameters()).getOctets();
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, des ? "DESede" : "AES"), new IvParameterSpec(iv));
                return new RecipientOperator(new InputDecryptor() {
                    @Override
                    public AlgorithmIdentifier getAlgorithmIdentifier() {
                        return contentEncAlg;
                    }

                    @Override
                    public InputStream getInputStream(InputStream in) {
                        // Content is decrypted as the stream is read, and the padding is stripped
                        // at its end.
                        return new CipherInputStream(in, cipher);
                    }
                });
            } catch (Exception e) {
                // Every failure is wrapped, so decrypt sees a CMSException and records result 1.
                throw new CMSException(e.getMessage(), e);
            }
        }
    }
}
