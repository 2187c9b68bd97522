package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Provider;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Provider2;
import pl.com.galmelix.crypto.provider.pkcs11.SmartCardProvider;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;
import pl.com.galmelix.crypto.provider.interfaces.TokenProvider;
import pl.com.galmelix.crypto.provider.keystore.JssKeyStoreProvider;
import pl.com.galmelix.loader.ProviderClassLoader;

/**
 * Class to manage crypto providers.
 *
 */
public class ProviderManager {
	private final static String[] strings;

	private final String providerName;

	ArrayList providers = new ArrayList();

	private static ProviderManager instance = null;

	/**
	 * Method returns array with informations about keys and certificates on active providers
	 * 
	 * @return array with informations about keys and certificates on active providers
	 * @throws IOException
	 * @throws ProviderException
	 */
	public KeyCertInfo[] getKeyCertInfos() throws IOException, ProviderException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < providers.size(); i++) {
			TokenProvider provider = (TokenProvider) providers.get(i);
			provider.initialize();
			KeyCertInfo[] array = provider.getKeyCertInfos();
			for (int j = 0; j < array.length; j++) {
				list.add(array[j]);
			}
		}
		return (KeyCertInfo[]) list.toArray(new KeyCertInfo[list.size()]);
	}

	/**
	 * Method returns array with informations about keys and certificates on active providers,
	 * each entry marked whether its certificate is qualifying.
	 * 
	 * @param qCertChecker interface to check if certificate qualifying
	 * @return array with informations about keys and certificates on active providers
	 * @throws ProviderException
	 * @throws IOException
	 * @throws InvalidBERException
	 */
	public KeyCertInfo[] getKeyCertInfos(QualifyingCertificateChecker qCertChecker) throws ProviderException, IOException, InvalidBERException {
		ArrayList list = new ArrayList();
		for (int i = 0; i < providers.size(); i++) {
			TokenProvider provider = (TokenProvider) providers.get(i);
			try {
				provider.initialize();
				KeyCertInfo[] array = provider.getKeyCertInfos();
				for (int j = 0; j < array.length; j++) {
					try {
						if (!array[j].isLocked()) {
							array[j].setQualified(new Boolean(qCertChecker.isQualifyingCertificicate(array[j])));
						}
						else {
							// locked entries are checked later through the checker
							array[j].SetIQualifyingCertificate(qCertChecker);
							array[j].setQualified(null);
						}
					}
					catch (NoSuchFieldException ignoredException) {
						array[j].SetIQualifyingCertificate(qCertChecker);
						array[j].setQualified(null);
					}
					list.add(array[j]);
				}
			}
			catch (java.io.IOException ee) {
				System.out.println(strings[3] + ee.getMessage());
			}
			catch (ProviderException ee) {
				// error codes 224 and 225 skip the provider, any other is rethrown
				long errorCode = ee.getErrorCode();
				if (errorCode != 224L && errorCode != 225L) {
					throw ee;
				}
			}
		}
		return (KeyCertInfo[]) list.toArray(new KeyCertInfo[list.size()]);
	}

	private ProviderManager(boolean pkcs11) {
		providerName = strings[0];
		providers = new ArrayList();
		if (pkcs11) {
			providers.add(new Pkcs11Provider());
			return;
		}
		providers.add(new JssKeyStoreProvider());
	}

	private ProviderManager() {
		providerName = strings[0];
		providers = new ArrayList();
	}

	private ProviderManager(String classPath) throws IOException, ProviderException {
		providerName = strings[0];
		providers = new ArrayList();
		ProviderClassLoader classLoader = new ProviderClassLoader();
		classLoader.addPath(classPath);
		String[] array = classLoader.getClassNames();
		for (int i = 0; i < array.length; i++) {
			Object instance = null;
			try {
				Class loadedClass = classLoader.loadClass(array[i]);
				Class[] toCheck = loadedClass.getInterfaces();
				for (int j = 0; j < toCheck.length; j++) {
					if (strings[0].equals(toCheck[j].getName())) {
						instance = loadedClass.newInstance();
						break;
					}
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
			if (instance != null) {
				providers.add(instance);
			}
		}
		if (providers.size() == 0) {
			throw new ProviderException(strings[1]);
		}
	}

	/**
	 * Method returns initialized instance of ProviderManager class (singleton).
	 * 
	 * @return initialized instance of ProviderManager class (singleton)
	 * @param pkcs11 if true PKCS11 provider will be added
	 * @throws ProviderException if an error occurs on token (smartcard or software token)
	 */
	public static synchronized ProviderManager getInstance(boolean pkcs11) throws ProviderException {
		if (instance == null) {
			instance = new ProviderManager(pkcs11);
		}
		return instance;
	}

	/**
	 * Method returns instance of ProviderManager class (singleton) with providers
	 * replaced by the ones given in the description.
	 * 
	 * @param desc description of hardware and software providers
	 * @return instance of ProviderManager class (singleton)
	 * @throws ProviderException
	 */
	public static synchronized ProviderManager getInstance(ProvidersDescription desc) throws ProviderException {
		if (instance == null) {
			instance = new ProviderManager();
		}
		instance.providers.clear();
		HardwareProvider[] providerList = desc.getHardwareProviders();
		for (int i = 0; i < providerList.length; i++) {
			if (Pkcs11Provider2.getProviderName().equals(providerList[i].getName())) {
				Pkcs11Provider2 token = new Pkcs11Provider2();
				File file = null;
				if (providerList[i].getLibrary().getScheme() != null) {
					file = new File(providerList[i].getLibrary());
				}
				else {
					file = new File(providerList[i].getLibrary().getRawPath());
				}
				token.setModulePath(file.getAbsolutePath());
				instance.providers.add(token);
			}
			else if (Pkcs11Provider.getProviderName().equals(providerList[i].getName())) {
				Pkcs11Provider smartCard = new Pkcs11Provider();
				File file0 = null;
				if (providerList[i].getLibrary().getScheme() != null) {
					file0 = new File(providerList[i].getLibrary());
				}
				else {
					file0 = new File(providerList[i].getLibrary().getRawPath());
				}
				smartCard.setModuleName(file0.getPath());
				instance.providers.add(smartCard);
			}
			else if (SmartCardProvider.getProviderName().equals(providerList[i].getName())) {
				SmartCardProvider smartCard0 = new SmartCardProvider();
				File file1 = null;
				if (providerList[i].getLibrary().getScheme() != null) {
					file1 = new File(providerList[i].getLibrary());
				}
				else {
					file1 = new File(providerList[i].getLibrary().getRawPath());
				}
				smartCard0.setLibraryPath(file1.getPath());
				instance.providers.add(smartCard0);
			}
			else {
				System.out.println(strings[2] + providerList[i].getName());
			}
		}
		SoftwareProvider[] providerList0 = desc.getSoftwareProviders();
		for (int i = 0; i < providerList0.length; i++) {
			if (JssKeyStoreProvider.getProviderName().equals(providerList0[i].getName())) {
				JssKeyStoreProvider softToken = new JssKeyStoreProvider();
				softToken.setSearchUris(providerList0[i].getKeyFiles());
				instance.providers.add(softToken);
			}
			else {
				System.out.println(strings[2] + providerList0[i].getName());
			}
		}
		return instance;
	}

	public static synchronized ProviderManager getInstance() throws ProviderException {
		if (instance == null) {
			instance = new ProviderManager();
		}
		return instance;
	}

	public static synchronized ProviderManager getInstance(TokenProvider provider) throws ProviderException {
		if (instance == null) {
			instance = new ProviderManager();
			instance.providers.add(provider);
		}
		return instance;
	}

	public static synchronized ProviderManager getInstance(String classPath) throws IOException, ProviderException {
		if (instance == null) {
			instance = new ProviderManager(classPath);
		}
		return instance;
	}

	/**
	 * Method stops all providers.
	 * 
	 * @throws ProviderException 
	 */
	public void stopCrypto() throws ProviderException {
		for (int i = 0; i < providers.size(); i++) {
			TokenProvider provider = (TokenProvider) providers.get(i);
			provider.stop();
			System.out.println(strings[4] + provider.getClass().getName() + strings[5]);
		}
	}

	/**
	 * Method returns true if a card is in active card reader, e.g. the card is active.
	 * 
	 * @return true if a card is in active card reader, e.g. the card is active
	 * @throws ProviderException
	 */
	public boolean isCardInReader() throws ProviderException {
		for (int i = 0; i < providers.size(); i++) {
			TokenProvider provider = (TokenProvider) providers.get(i);
			try {
				if (provider.isReaderConnected() && provider.isCardPresent()) {
					return true;
				}
			}
			catch (java.io.IOException ee) {
				System.err.println(ee.getMessage());
			}
		}
		return false;
	}

	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 95;
					break;
				case 1:
					key = 92;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 103;
					break;
				default:
					key = 113;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	static {
		strings = new String[] {
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode(""),
				decode("")
		};
	}

}
