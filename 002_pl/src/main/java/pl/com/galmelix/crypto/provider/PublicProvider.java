/*
 * Base64 conversion, message digests, signature verification, public-key encryption and symmetric
 * cipher set-up, exposed through the CryptoProvider interface. A static initializer first rebuilds
 * a 26-entry string table that supplies every algorithm, provider, charset and message name used
 * below, and registers the BouncyCastle provider when the provider named by strings[14] is absent.
 * Signature checks, initVerifySignature and encryptKey all rebuild a certificate's public key
 * through buildPublicKey before using it. The two initCipher overloads differ in key and IV
 * source: one takes a key and an optional IV, the other derives both from a password.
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

import pl.com.galmelix.config.Settings2;
import pl.com.galmelix.crypto.library.SupportedDigestAlgorithm;
import pl.com.galmelix.crypto.library.SupportedSignatureAlgorithm;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.e.base64.Base64;

/**
 * Keeps no per-instance state; apart from the shared static string table, each call builds its own
 * digest, signature or cipher objects.
 */
public class PublicProvider implements CryptoProvider {

   /**
    * Filled once in the static initializer and only read afterwards, so every method depends on
    * its indices keeping their order.
    */
   private static final String[] strings;

   static {
      String[] decoded = new String[26];
      int count = 0;
      String packed = "";
      int packedLength = packed.length();
      // The first part of the first block has a fixed length of 4; each later part's length is
      // read from the table itself.
      char partLength = 4;
      int position = -1;
      // Combined with each per-position mask, so the two blocks decode with different keys (3
      // here, 119 for the second).
      int key = 3;
      boolean lastBlock = false;

      // the string table is stored as two packed blocks of length-prefixed, XOR-masked parts
      while(true) {
         // Starting at -1 makes the first increment land on 0; for later parts it steps past the
         // length character read at the end of the previous pass.
         ++position;
         char[] chars = packed.substring(position, position + partLength).toCharArray();
         int index = 0;

         do {
            int mask;
            // The mask repeats with a period of seven, so characters 0 and 7 of a part share one
            // mask.
            switch(index % 7) {
            case 0:
               mask = 91;
               break;
            case 1:
               mask = 6;
               break;
            case 2:
               mask = 61;
               break;
            case 3:
               mask = 79;
               break;
            case 4:
               mask = 116;
               break;
            case 5:
               mask = 3;
               break;
            default:
               mask = 101;
               break;
            }

            chars[index] = (char)(chars[index] ^ (key ^ mask));
            ++index;
         } while(index < chars.length);

         // Interning lets equal entries share one String instance.
         decoded[count++] = (new String(chars)).intern();
         // After this step position points at the character that holds the next part's length, or
         // at the end of the block.
         position += partLength;
         if(position < packedLength) {
            partLength = packed.charAt(position);
            continue;
         }

         if(lastBlock) {
            break;
         }

         // Once the first block is used up, the loop restarts on the second block with part length
         // 6 and key 119; lastBlock makes the following exhaustion end the loop.
         packed = "";
         packedLength = packed.length();
         partLength = 6;
         position = -1;
         key = 119;
         lastBlock = true;
      }

      strings = decoded;

      try {
         // The provider is added only when none is registered under this name, so reloading does
         // not register a second instance; any failure is printed and the class still loads.
         if(Security.getProvider(strings[14]) == null) {
            Security.addProvider(new BouncyCastleProvider());
         }
      } catch (Exception e) {
         System.err.println(strings[8] + e.getMessage());
      }
   }

   @Override
   public byte[] b64ToBin(String text) throws ProviderException {
      // Converts the text with the platform default charset, then delegates to the byte-array
      // overload.
      return this.b64ToBin(text.getBytes());
   }

   /**
    * Decodes the whole file into memory; any failure, including a missing file, surfaces as a
    * ProviderException carrying only the original message.
    */
   public byte[] b64ToBin(File file) throws ProviderException {
      try (InputStream input = new FileInputStream(file);
           ByteArrayOutputStream output = new ByteArrayOutputStream()) {
         Base64.decodeStream(input, output);
         return output.toByteArray();
      } catch (Exception e) {
         throw new ProviderException(e.getMessage());
      }
   }

   /**
    * Streams the decoded bytes straight into the target file, so large inputs never need to fit in
    * memory.
    */
   public void b64ToBin(File source, File target) throws ProviderException {
      try (InputStream input = new FileInputStream(source);
           OutputStream output = new FileOutputStream(target)) {
         Base64.decodeStream(input, output);
      } catch (Exception e) {
         throw new ProviderException(e.getMessage());
      }
   }

   public byte[] b64ToBin(byte[] data) throws ProviderException {
      try {
         ByteArrayInputStream input = new ByteArrayInputStream(data);
         Base64InputStream decoder = new Base64InputStream(input);
         // Decoding yields at most three bytes per four input characters, so a buffer of the input
         // length always has room.
         byte[] buffer = new byte[data.length];
         int read = decoder.read(buffer);
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         if(read > 0) {
            output.write(buffer, 0, read);
         }

         return output.toByteArray();
      } catch (Exception e) {
         e.printStackTrace();
         throw new ProviderException(e.getMessage());
      }
   }

   /**
    * A positive lineLength picks the line-wrapping encoder; zero or a negative value falls back to
    * the encoder's default constructor.
    */
   public byte[] binToB64(InputStream input, int lineLength) throws ProviderException {
      Base64OutputStream encoder = null;

      try {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         PrintStream printStream = new PrintStream(output);
         if(lineLength > 0) {
            encoder = new Base64OutputStream(printStream, lineLength);
         } else {
            encoder = new Base64OutputStream(printStream);
         }

         byte[] buffer = new byte[32768];
         int read;
         while((read = input.read(buffer)) != -1) {
            encoder.write(buffer, 0, read);
         }

         // Flushing pushes buffered encoder output into the byte array before it is read.
         encoder.flush();
         return output.toByteArray();
      } catch (Exception e) {
         e.printStackTrace();
         throw new ProviderException(e.getMessage());
      } finally {
         try {
            encoder.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public String binToB64(byte[] data) throws ProviderException {
      // Lines wrap every 16 characters unless Settings2 has been initialized, in which case 0
      // selects the encoder's default layout.
      int lineLength = 16;
      if(Settings2.isInitialized()) {
         lineLength = 0;
      }

      byte[] encoded = this.binToB64(new ByteArrayInputStream(data), lineLength);

      try {
         // Trimming removes leading and trailing whitespace, including any line break the encoder
         // leaves at the end.
         return new String(encoded, strings[6]).trim();
      } catch (UnsupportedEncodingException e) {
         e.printStackTrace();
         throw new ProviderException(e.getMessage());
      }
   }

   @Override
   public byte[] binToB64Bytes(InputStream input) throws ProviderException {
      int lineLength = 16;
      if(Settings2.isInitialized()) {
         lineLength = 0;
      }

      return this.binToB64(input, lineLength);
   }

   /**
    * Unlike the other encoders, this one writes to the caller's stream and offers no line-length
    * choice.
    */
   public void binToB64Bytes(InputStream input, OutputStream output) throws ProviderException {
      try {
         Base64.encodeStream(input, output);
      } catch (Exception e) {
         e.printStackTrace();
         throw new ProviderException(e.getMessage());
      }
   }

   @Override
   public byte[] hashMessage(byte[] data, SupportedDigestAlgorithm algorithm) throws ProviderException {
      try {
         // The enum's toString must be a digest name that MessageDigest accepts, or the lookup
         // fails and is rethrown as ProviderException.
         return MessageDigest.getInstance(algorithm.toString()).digest(data);
      } catch (Exception e) {
         throw new ProviderException(e.getMessage());
      }
   }

   @Override
   public byte[] hashMessage(InputStream input, SupportedDigestAlgorithm algorithm) throws ProviderException {
      try {
         byte[] buffer = new byte[102400];
         MessageDigest digest = MessageDigest.getInstance(algorithm.toString());
         int read;
         // Reads until read returns -1, so a zero-byte read just loops again; the caller's stream
         // is left open.
         while((read = input.read(buffer)) >= 0) {
            digest.update(buffer, 0, read);
         }

         return digest.digest();
      } catch (Exception e) {
         throw new ProviderException(e.getMessage());
      }
   }

   /**
    * The FileInputStream opened here is passed on and never closed by this method.
    */
   public byte[] hashFile(File file, SupportedDigestAlgorithm algorithm) throws ProviderException, FileNotFoundException {
      return this.hashMessage(new FileInputStream(file), algorithm);
   }

   /**
    * Chooses the KeyFactory from the key's algorithm name, then its OID, and returns null instead
    * of throwing when no factory can decode the key.
    */
   PublicKey buildPublicKey(SubjectPublicKeyInfo keyInfo) {
      X509EncodedKeySpec spec = new X509EncodedKeySpec(keyInfo.getEncoded());

      try {
         KeyFactory factory;
         if(keyInfo.getAlgorithm() != null && keyInfo.getAlgorithm().equalsIgnoreCase(strings[12])) {
            factory = KeyFactory.getInstance(strings[4]);
            return factory.generatePublic(spec);
         }

         if(keyInfo.getAlgorithm() != null && keyInfo.getAlgorithm().equalsIgnoreCase(strings[7])) {
            factory = KeyFactory.getInstance(strings[22]);
            return factory.generatePublic(spec);
         }

         // For a key whose OID matches strings[25], a second factory name is tried if the first
         // cannot be obtained.
         if(keyInfo.getAlgorithmIdentifier().getOID().equals(new OBJECT_IDENTIFIER(strings[25]))) {
            try {
               factory = KeyFactory.getInstance(strings[5]);
            } catch (Exception e) {
               factory = KeyFactory.getInstance(strings[1]);
            }
         } else {
            factory = KeyFactory.getInstance(strings[20]);
         }

         return factory.generatePublic(spec);
      } catch (Exception e) {
         // Prints the algorithm and format before returning null, so callers receive null rather
         // than an exception.
         System.out.println(keyInfo.getAlgorithm());
         System.out.println(keyInfo.getFormat());
         e.printStackTrace();
         return null;
      }
   }

   @Override
   public boolean verifySignature(byte[] data, byte[] signatureBytes, SupportedSignatureAlgorithm algorithm, Certificate certificate) throws ProviderException {
      boolean verified = false;
      // A null algorithm is the only input that throws; every other failure below makes the method
      // return false.
      if(algorithm == null) {
         throw new ProviderException(strings[21]);
      }

      // Algorithm names containing neither marker go through plain verification; those containing
      // either marker use the PSS branch below.
      if(!algorithm.toString().contains(strings[11]) && !algorithm.toString().contains(strings[10])) {
         try {
            PublicKey key = this.buildPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
            Signature signature = this.getSignature(algorithm.toString(), strings[14]);
            signature.initVerify(key);
            signature.update(data);
            return signature.verify(signatureBytes);
         } catch (Exception e) {
            System.err.println(e.getMessage());
            return verified;
         }
      }

      try {
         PublicKey key = this.buildPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
         PSSParameterSpec spec;
         if(algorithm.toString().contains(strings[17]) || algorithm.toString().equalsIgnoreCase(strings[15])) {
            // The salt length equals the digest size, 32 bytes for SHA-256 and 64 for SHA-512,
            // with trailer field 1.
            spec = new PSSParameterSpec(strings[9], strings[3], MGF1ParameterSpec.SHA256, 32, 1);
         } else {
            spec = new PSSParameterSpec(strings[18], strings[0], MGF1ParameterSpec.SHA512, 64, 1);
         }

         // The parameters must be set before initVerify, so the signature is configured for PSS
         // before the key is bound.
         Signature signature = this.getSignature(strings[19], strings[2]);
         signature.setParameter(spec);
         signature.initVerify(key);
         signature.update(data);
         verified = signature.verify(signatureBytes);
         return verified;
      } catch (Exception e) {
         e.printStackTrace();
         return verified;
      }
   }

   /**
    * Falls back to the default provider search when the named provider is not registered, instead
    * of failing.
    */
   private Signature getSignature(String algorithm, String provider) throws NoSuchAlgorithmException, NoSuchProviderException {
      if(Security.getProvider(provider) != null) {
         return Signature.getInstance(algorithm, provider);
      }

      return Signature.getInstance(algorithm);
   }

   @Override
   public Signature initVerifySignature(Certificate certificate, SupportedSignatureAlgorithm algorithm) throws ProviderException {
      try {
         PublicKey key = this.buildPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
         // Uses the default provider search, unlike verifySignature, which prefers the strings[14]
         // provider.
         Signature signature = Signature.getInstance(algorithm.toString());
         signature.initVerify(key);
         return signature;
      } catch (Exception e) {
         throw new ProviderException(e.getMessage());
      }
   }

   @Override
   public byte[] encryptKey(byte[] data, Certificate certificate) throws ProviderException {
      try {
         PublicKey key = this.buildPublicKey(certificate.getInfo().getSubjectPublicKeyInfo());
         // The public key encrypts data in one doFinal call, so the input must fit the cipher's
         // single-block limit.
         Cipher cipher = Cipher.getInstance(strings[23]);
         cipher.init(Cipher.ENCRYPT_MODE, key);
         return cipher.doFinal(data);
      } catch (Exception e) {
         throw new ProviderException(e.getMessage());
      }
   }

   @Override
   public Cipher initCipher(String transformation, Key key, IvParameterSpec iv, int mode) throws ProviderException {
      try {
         Cipher cipher = Cipher.getInstance(transformation);
         // When no IV is given, a random one of the cipher's block size is made; the caller must
         // read it back with cipher.getIV() to decrypt later.
         if(iv == null) {
            byte[] ivBytes = new byte[cipher.getBlockSize()];
            SecureRandom.getInstance(strings[13]).nextBytes(ivBytes);
            iv = new IvParameterSpec(ivBytes);
         }

         cipher.init(mode, key, iv);
         return cipher;
      } catch (Exception e) {
         throw new ProviderException(e.getMessage());
      }
   }

   public Cipher initCipher(String transformation, int mode, String password) throws ProviderException {
      try {
         String upperTransformation = transformation.toUpperCase();
         String algorithmName = upperTransformation.split("")[0];
         Cipher cipher = Cipher.getInstance(upperTransformation);
         // The key material is the SHA-256 of the password in the platform default charset, 32
         // bytes.
         byte[] hash = this.hashMessage(password.getBytes(), SupportedDigestAlgorithm.SHA256);
         int keyLength;
         if(algorithmName.equals(strings[24])) {
            // For the name matching strings[24], the limit used is three times that of
            // strings[16].
            keyLength = Cipher.getMaxAllowedKeyLength(strings[16]) * 3;
         } else {
            keyLength = Cipher.getMaxAllowedKeyLength(algorithmName);
         }

         // Key lengths are in bits, so shifting by three gives bytes: a 128-bit limit keeps the
         // first 16 hash bytes, while lengths above 256 bits are padded with zero bytes by
         // Arrays.copyOf.
         byte[] keyBytes = Arrays.copyOf(hash, keyLength >> 3);
         // The IV is all zeros, so the same password and transformation always give the same key
         // and IV.
         IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
         cipher.init(mode, new SecretKeySpec(keyBytes, algorithmName), iv);
         return cipher;
      } catch (Exception e) {
         throw new ProviderException(e.getMessage());
      }
   }
}
