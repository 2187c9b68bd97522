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
	 * @param pass Password passed to the engine.
	 * @return Instance of engine.
	 * @throws CryptoException When the engine can not be created.
	 */
	public static SignatureLibrary getEngine(final String pass) throws CryptoException {
		TaskProcessor[] processors = ProcessorRegistry.getProcessors();
		System.out.println(strings[5]);
		if (processors == null) {
			return engine;
		}
		if (engine == null) {
			DebugLog.setEnabled(true);
			engine = new SignatureLibrary(pass);
		}
		System.out.println(strings[6]);
		return engine;
	}

	/**
	 * Open the shared engine.
	 * @param pass Password passed to the engine.
	 * @throws CryptoException When the engine can not be created.
	 */
	public void open(String pass) throws CryptoException {
		getEngine(pass);
	}

	/**
	 * Pass the URI to the engine.
	 * @param outPath URI passed to the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public void load(URI outPath) throws LibraryException {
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
		instance.save(outPath);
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
	 * @param in URI of input file.
	 * @param out URI of output file.
	 * @param tag Text tag.
	 * @param conf Text config.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String convert(URI in, URI out, String tag, String conf) throws LibraryException, CryptoException {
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
		return instance.sign(in, out, tag, conf);
	}

	/**
	 * Delegate to the engine.
	 * @param in URI list of input files.
	 * @param out URI list of output files.
	 * @param tag Text tag.
	 * @param conf Text config.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String convertAll(URI[] in, URI[] out, String tag, String conf) throws LibraryException, CryptoException {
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
		return instance.sign(in, out, tag, conf);
	}

	/**
	 * Delegate to the engine.
	 * @param in URI of input file.
	 * @param out URI of output file.
	 * @param conf Text config.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String process(URI in, URI out, String conf) throws LibraryException, CryptoException {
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
		return instance.sign(in, out, conf);
	}

	/**
	 * Delegate to the engine.
	 * @param in URI list of input files.
	 * @param out URI list of output files.
	 * @param conf Text config.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String processAll(URI[] in, URI[] out, String conf) throws LibraryException, CryptoException {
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
		return instance.sign(in, out, conf);
	}

	/**
	 * Delegate to the engine.
	 * @param text Text to convert.
	 * @param certAlias Certificate alias.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String encryptText(String text, String certAlias) throws LibraryException, CryptoException {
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
		return instance.sign(text, certAlias);
	}

	/**
	 * Delegate to the engine.
	 * @param text Text to convert.
	 * @param out Output URI.
	 * @param aliasUri Alias text.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String encryptToUri(String text, URI out, String aliasUri) throws LibraryException, CryptoException {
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
		return instance.sign(text, out, aliasUri);
	}

	/**
	 * Delegate to the engine.
	 * @param key Key text.
	 * @param text Text to convert.
	 * @param out Output text.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String encryptWithKey(String key, String text, String out) throws LibraryException, CryptoException {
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
		return instance.sign(key, text, out);
	}

	/**
	 * Delegate to the engine.
	 * @param in URI of input file.
	 * @param sec Flag passed to the engine.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String extract(URI in, boolean sec) throws LibraryException, CryptoException {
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
		return instance.signFile(in, sec);
	}

	/**
	 * Delegate to the engine.
	 * @param in URI list of input files.
	 * @param sec Flag passed to the engine.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String extractAll(URI[] in, boolean sec) throws LibraryException, CryptoException {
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
		return instance.signFile(in, sec);
	}

	/**
	 * Delegate to the engine.
	 * @param in Input text.
	 * @param sec Flag passed to the engine.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String extractText(String in, boolean sec) throws LibraryException, CryptoException {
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
		return instance.signFileWithSignatures(in, sec);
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
	 * @param outFile File URI.
	 * @param alias Alias name.
	 */
	public void importKey(URI outFile, String alias) throws LibraryException, CryptoException {
		SignatureLibrary.saveSignatures(outFile, alias);

	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param signature Input bytes.
	 * @return Bytes from SignatureLibrary.
	 */
	public byte[] digest(byte[] signature) throws LibraryException, IOException, CryptoException {
		return SignatureLibrary.extractSignedContent(signature);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param bytes Input bytes.
	 * @param sec Flag passed to SignatureLibrary.
	 * @return Text from SignatureLibrary.
	 */
	public String encodeBytes(byte[] bytes, boolean sec) throws LibraryException, CryptoException {
		return SignatureLibrary.getSignatureInfo(bytes, sec);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param in The URI of input file.
	 * @param sec Flag passed to SignatureLibrary.
	 * @return Text from SignatureLibrary.
	 */
	public String hashFile(URI in, boolean sec) throws CryptoException {
		return SignatureLibrary.getSignatureInfo(in, sec);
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
	 * @param text Input text.
	 * @return Text from SignatureLibrary.
	 */
	public String decodeText(String text) throws CryptoException {
		return SignatureLibrary.encodeBase64(text);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param in Input file.
	 * @param out Output file.
	 */
	public void encryptFile(File in, File out) throws CryptoException {
		SignatureLibrary.convertBase64File(in, out);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param text The text to convert.
	 * @return Bytes from SignatureLibrary.
	 */
	public byte[] readBytes(String text) throws CryptoException {
		return SignatureLibrary.decodeBase64(text);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param bytes The bytes to convert.
	 * @return Text from SignatureLibrary.
	 */
	public String toText(byte[] bytes) throws CryptoException {
		return SignatureLibrary.getCertificateInfo(bytes);
	}

	/**
	 * Delegate to SignatureLibrary.
	 * @param text Input text.
	 * @return Text from SignatureLibrary.
	 */
	public static String formatText(String text) throws CryptoException {
		return SignatureLibrary.getCertificateInfo(text);
	}

	/**
	 * Delegate to the engine.
	 * @param in URI of input file.
	 * @param out URI of result file.
	 * @param signAlias Certificate aliases.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String convertMulti(URI in, URI out, String[] signAlias) throws LibraryException, CryptoException {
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
		return instance.signWithCertStrings(in, out, signAlias);
	}

	/**
	 * Delegate to the engine.
	 * @param tag Text tag.
	 * @param certAlias Certificate aliases.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String processMulti(String tag, String[] certAlias) throws LibraryException, CryptoException {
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
		return instance.signWithCertStrings(tag, certAlias);
	}

	/**
	 * Delegate to the engine.
	 * @param in URI of input file.
	 * @param sign URI of signature file.
	 * @param alias Alias text.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String verify(URI in, URI sign, String alias) throws LibraryException, CryptoException {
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
		return instance.sign2(in, sign, alias);
	}

	/**
	 * Delegate to the engine.
	 * @param text String to convert.
	 * @param aliasUri Alias text.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String verifyText(String text, String aliasUri) throws LibraryException, CryptoException {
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
		return instance.sign2(text, aliasUri);
	}

	/**
	 * Delegate to the engine.
	 * @param signFile String to verify.
	 * @param in URI of input file.
	 * @param certUri Certificate text.
	 * @return Result of the engine.
	 * @throws LibraryException When the engine is not opened.
	 */
	public String verifyFile(String signFile, URI in, String certUri) throws CryptoException, LibraryException {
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
		return instance.sign2(signFile, in, certUri);
	}

	/**
	 * Parse the given value and present the result as a map.
	 * @param alias Value to parse.
	 * @return Map with info statements or null when nothing was parsed.
	 */
	public static Map<String, String> describe(String alias) throws Exception {
		CryptoInfo ci = SignatureLibrary.parseResult(alias);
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
	 * @param test Input text.
	 * @return Bytes from SignatureLibrary.
	 */
	public byte[] readKey(String test) throws CryptoException {
		return SignatureLibrary.extractContent(test);
	}

	/**
	 * Run a task through TaskProcessor.
	 * @param cLoader First task argument.
	 * @param className Second task argument.
	 */
	public void runTask(String cLoader, String className) throws Exception {
		TaskProcessor.run(cLoader, className);
	}

	/**
	 * Turn the transport debug log off.
	 */
	public void reset() {
		DebugLog.setEnabled(false);
	}

}
