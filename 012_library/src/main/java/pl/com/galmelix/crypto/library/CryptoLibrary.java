package pl.com.galmelix.crypto.library;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.xml.validation.SchemaFactory;

import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.library.helper.LibraryException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.transport.DataReader;
import pl.com.galmelix.transport.DebugLog;

/**
 * Main API of the crypto library.
 * All instances share a single engine.
 */
public class CryptoLibrary {

	/**
	 * Shared engine instance.
	 */
	private static SignatureLibrary engine;
	/**
	 * Decoded text constants.
	 */
	private static final String[] strings;

	// Decodes the text constants from two encoded blocks of length-prefixed chunks.
	static {
		String[] decoded = new String[9];
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u0010';
		int pos = -1;
		int key = 118;
		boolean second = false;
		while (length > 0) {
			pos++;
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
			int j = 0;
			do {
				int mask;
				switch (j % 7) {
					case 0:
						mask = 116;
						break;
					case 1:
						mask = 17;
						break;
					case 2:
						mask = 114;
						break;
					case 3:
						mask = 45;
						break;
					case 4:
						mask = 31;
						break;
					case 5:
						mask = 93;
						break;
					default:
						mask = 77;
						break;
				}
				chars[j] = (char) (chars[j] ^ (key ^ mask));
				j++;
			} while (j < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < length) {
				chunkLength = encoded.charAt(pos);
				continue;
			}
			if (second) {
				break;
			}
			// continue with the second encoded block
			encoded = "";
			length = encoded.length();
			chunkLength = '\u000b';
			pos = -1;
			key = 122;
			second = true;
		}
		strings = decoded;
	}

	/**
	 * Get current instance of engine or create new instance.
	 * @param settings Settings (XML text) the engine is built from.
	 * @return Instance of engine.
	 * @throws CryptoException When the engine can not be created.
	 */
	public static SignatureLibrary getEngine(final String settings) throws CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		System.out.println(strings[5]);
		if (processors == null) {
			return engine;
		}
		if (engine == null) {
			DebugLog.setEnabled(true);
			engine = new SignatureLibrary(settings);
		}
		System.out.println(strings[6]);
		return engine;
	}

	/**
	 * Open the shared engine.
	 * @param settings Settings (XML text) the engine is built from.
	 * @throws CryptoException When the engine can not be created.
	 */
	public void open(String settings) throws CryptoException {
		getEngine(settings);
	}

	/**
	 * Pass the URI to the engine.
	 * @param uri URI to write the result of the last task list to.
	 * @throws LibraryException When the engine is not opened.
	 */
	public void load(URI uri) throws LibraryException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		instance.save(uri);
	}

	/**
	 * Read data into memory and return it as text.
	 * @param file URI of the data.
	 * @return Decoded text or null when no data was read.
	 * @throws LibraryException When the data can not be read.
	 */
	public String readText(URI file) throws LibraryException {
		try {
			byte[] bytes = DataReader.readData(file);
			return bytes == null ? null : new String(bytes, strings[3]);
		} catch (Exception e) {
			throw new LibraryException(e.getMessage(), e);
		}
	}

	/**
	 * Check if the engine has been created.
	 * @return True if engine exists.
	 */
	public boolean isReady() {
		return engine != null;
	}

	public void setSchemaFactory(SchemaFactory schemaFactory) {
		// Does nothing.
	}

	/**
	 * Stop the crypto provider and drop the engine.
	 * The engine must be opened again at the next use.
	 * @throws ProviderException When the provider can not be stopped.
	 */
	public void stop() throws ProviderException {
		ProviderManager.getInstance().stopCrypto();
		engine = null;
	}

	/**
	 * Delegate to the engine.
	 * @param input URI of the data to sign.
	 * @param output URI to write the signed data to.
	 * @param signingCertificate Certificate to sign with (serial number or subject).
	 * @param password Key password; null or empty for none.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String convert(URI input, URI output, String signingCertificate, String password) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.sign(input, output, signingCertificate, password);
	}

	/**
	 * Delegate to the engine.
	 * @param inputs URIs of the data to sign.
	 * @param outputs URIs to write the signed data to.
	 * @param signingCertificate Certificate to sign with (serial number or subject).
	 * @param password Key password; null or empty for none.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String convertAll(URI[] inputs, URI[] outputs, String signingCertificate, String password) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.sign(inputs, outputs, signingCertificate, password);
	}

	/**
	 * Delegate to the engine.
	 * @param input URI of the data to sign.
	 * @param output URI to write the signed data to.
	 * @param signingCertificate Certificate to sign with (serial number or subject).
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String process(URI input, URI output, String signingCertificate) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.sign(input, output, signingCertificate);
	}

	/**
	 * Delegate to the engine.
	 * @param inputs URIs of the data to sign.
	 * @param outputs URIs to write the signed data to.
	 * @param signingCertificate Certificate to sign with (serial number or subject).
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String processAll(URI[] inputs, URI[] outputs, String signingCertificate) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.sign(inputs, outputs, signingCertificate);
	}

	/**
	 * Delegate to the engine.
	 * @param data Data to sign, as Base64 text.
	 * @param signingCertificate Certificate to sign with (serial number or subject).
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String encryptText(String data, String signingCertificate) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[8]);
			}
			instance = engine;
		}
		return instance.sign(data, signingCertificate);
	}

	/**
	 * Delegate to the engine.
	 * @param data Data to sign, as Base64 text.
	 * @param output URI to write the signed data to.
	 * @param signingCertificate Certificate to sign with (serial number or subject).
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String encryptToUri(String data, URI output, String signingCertificate) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.sign(data, output, signingCertificate);
	}

	/**
	 * Delegate to the engine.
	 * @param data Data to sign, as Base64 text.
	 * @param signingCertificate Certificate to sign with (serial number or subject).
	 * @param password Key password; null or empty for none.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String encryptWithKey(String data, String signingCertificate, String password) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.sign(data, signingCertificate, password);
	}

	/**
	 * Delegate to the engine.
	 * @param input URI of the signed document.
	 * @param withTimestamps True to request a time stamp for each signature instead of verifying it.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String extract(URI input, boolean withTimestamps) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.signFile(input, withTimestamps);
	}

	/**
	 * Delegate to the engine.
	 * @param inputs URIs of the signed documents.
	 * @param withTimestamps True to request a time stamp for each signature instead of verifying it.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String extractAll(URI[] inputs, boolean withTimestamps) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.signFile(inputs, withTimestamps);
	}

	/**
	 * Delegate to the engine.
	 * @param data Signed document, as Base64 text.
	 * @param withTimestamps True to request a time stamp for each signature instead of verifying it.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String extractText(String data, boolean withTimestamps) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.signFileWithSignatures(data, withTimestamps);
	}

	/**
	 * Get the names listed by the engine.
	 * @return Names from the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String[] listNames() throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.listCertificates();
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param input URI of the signed document.
	 * @param path File to write the signature to (several go to numbered files beside it).
	 */
	public void importKey(URI input, String path) throws LibraryException, CryptoException {
		SignatureLibrary.saveSignatures(input, path);

	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param data Signed document with the signed content inside.
	 * @return Bytes from SignatureLibrary.
	 */
	public byte[] digest(byte[] data) throws LibraryException, IOException, CryptoException {
		return SignatureLibrary.extractSignedContent(data);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param data Signed document.
	 * @param withNested True to describe the nested signatures too.
	 * @return Text from SignatureLibrary.
	 */
	public String encodeBytes(byte[] data, boolean withNested) throws LibraryException, CryptoException {
		return SignatureLibrary.getSignatureInfo(data, withNested);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param input URI of the signed document.
	 * @param withNested True to describe the nested signatures too.
	 * @return Text from SignatureLibrary.
	 */
	public String hashFile(URI input, boolean withNested) throws CryptoException {
		return SignatureLibrary.getSignatureInfo(input, withNested);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param bytes The bytes to encode.
	 * @return Text from SignatureLibrary.
	 */
	public String encodeHex(byte[] bytes) throws CryptoException {
		return SignatureLibrary.encodeBase64(bytes);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param text Text to encode as Base64.
	 * @return Text from SignatureLibrary.
	 */
	public String decodeText(String text) throws CryptoException {
		return SignatureLibrary.encodeBase64(text);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param in File of Base64 text.
	 * @param out File to write the decoded bytes to.
	 */
	public void encryptFile(File in, File out) throws CryptoException {
		SignatureLibrary.convertBase64File(in, out);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param base64 Base64 text to decode.
	 * @return Bytes from SignatureLibrary.
	 */
	public byte[] readBytes(String base64) throws CryptoException {
		return SignatureLibrary.decodeBase64(base64);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param cert Certificate to describe.
	 * @return Text from SignatureLibrary.
	 */
	public String toText(byte[] cert) throws CryptoException {
		return SignatureLibrary.getCertificateInfo(cert);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param cert Certificate to describe, as text.
	 * @return Text from SignatureLibrary.
	 */
	public static String formatText(String cert) throws CryptoException {
		return SignatureLibrary.getCertificateInfo(cert);
	}

	/**
	 * Delegate to the engine.
	 * @param input URI of the data to encrypt.
	 * @param output URI to write the encrypted data to.
	 * @param certificates Certificates of the recipients.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String convertMulti(URI input, URI output, String[] certificates) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.signWithCertStrings(input, output, certificates);
	}

	/**
	 * Delegate to the engine.
	 * @param data Data to encrypt, as Base64 text.
	 * @param certificates Certificates of the recipients.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String processMulti(String data, String[] certificates) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.signWithCertStrings(data, certificates);
	}

	/**
	 * Delegate to the engine.
	 * @param input URI of the encrypted data.
	 * @param output URI to write the decrypted data to.
	 * @param password Key password; null or empty for none.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String verify(URI input, URI output, String password) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.sign2(input, output, password);
	}

	/**
	 * Delegate to the engine.
	 * @param data Encrypted data, as Base64 text.
	 * @param password Key password; null or empty for none.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String verifyText(String data, String password) throws LibraryException, CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.sign2(data, password);
	}

	/**
	 * Delegate to the engine.
	 * @param data Encrypted data, as Base64 text.
	 * @param output URI to write the decrypted data to.
	 * @param password Key password; null or empty for none.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String verifyFile(String data, URI output, String password) throws CryptoException, LibraryException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.sign2(data, output, password);
	}

	/**
	 * Parse the given value and present the result as a map.
	 * @param result Result (task list XML) of an engine call.
	 * @return Map with info statements or null when nothing was parsed.
	 */
	public static Map<String, String> describe(String result) throws Exception {
		CryptoInfo ci = SignatureLibrary.parseResult(result);
		Map<String, String> map = null;
		if (ci != null) {
			map = new HashMap<>();
			map.put(strings[2], "" + ci.getCode());
			map.put(strings[7], "" + ci.getMessage());
			map.put(strings[1], "" + ci.getDescription());
			map.put(strings[0], "" + ci.getDetails());
		}
		return map;
	}

	/**
	 * Get info text from the engine.
	 * @return Info text of the engine.
	 */
	public String getVersion() throws Exception {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		SignatureLibrary instance;
		if (processors == null) {
			instance = engine;
		} else {
			if (engine == null) {
				throw new LibraryException(strings[4]);
			}
			instance = engine;
		}
		return instance.getInfo();
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param text Text holding Base64 content between the start and end markers.
	 * @return Bytes from SignatureLibrary.
	 */
	public byte[] readKey(String text) throws CryptoException {
		return SignatureLibrary.extractContent(text);
	}

	/**
	 * Run a task through TaskProcessor.
	 * @param classPath Jar or folder to load the class from.
	 * @param className Class whose main is run.
	 */
	public void runTask(String classPath, String className) throws Exception {
		TaskProcessor.run(classPath, className);
	}

	/**
	 * Turn the transport debug log off.
	 */
	public void reset() {
		DebugLog.setEnabled(false);
	}

}
