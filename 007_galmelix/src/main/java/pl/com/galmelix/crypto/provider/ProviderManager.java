package pl.com.galmelix.crypto.provider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11TokenManager;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Provider;
import pl.com.galmelix.crypto.provider.pkcs11.Pkcs11Token;
import pl.com.galmelix.crypto.provider.keystore.KeyStoreProvider;
import pl.com.galmelix.crypto.provider.interfaces.CryptoProvider;
import pl.com.galmelix.crypto.provider.interfaces.IQualifyingCertificate;
import pl.com.galmelix.util.ProviderClassLoader;

/** This class allows to manage several Crypto Providers.
 *
 * An instance of this class manages a list of <code>CryptoProvider</code> instances.
 * The {@link #stopCrypto} method issued, closes each <code>CryptoProvider</code> in the list.
 *
 * @see CryptoProvider
 **/
public class ProviderManager {

	private static final String[] strings;
	static {
		strings = new String[6];
		// each entry is decoded by XOR with a repeating five-value key
		{
			char[] c = "".toCharArray();
			int len = c.length;
			int pos = 0;
			if (len > 0) do {
				int k = c[pos];
				switch (pos%5) {
				default: c[pos]=(char)(k^0x26); break;
				case 0: c[pos] = (char)(k^0x2c); break;
				case 1: c[pos] = (char)(k^0x63); break;
				case 2: c[pos] = (char)(k^0x79); break;
				case 3: c[pos] = (char)(k^0x69); break;
				}
				pos++;
			} while (pos < len);
			strings[0]=new String(c).intern();
		}
		{
			char[] c = "".toCharArray();
			int len = c.length;
			int pos = 0;
			if (len > 0) do {
				int k = c[pos];
				switch (pos%5) {
				default: c[pos]=(char)(k^0x26); break;
				case 0: c[pos] = (char)(k^0x2c); break;
				case 1: c[pos] = (char)(k^0x63); break;
				case 2: c[pos] = (char)(k^0x79); break;
				case 3: c[pos] = (char)(k^0x69); break;
				}
				pos++;
			} while (pos < len);
			strings[1]=new String(c).intern();
		}
		{
			char[] c = "".toCharArray();
			int len = c.length;
			int pos = 0;
			if (len > 0) do {
				int k = c[pos];
				switch (pos%5) {
				default: c[pos]=(char)(k^0x26); break;
				case 0: c[pos] = (char)(k^0x2c); break;
				case 1: c[pos] = (char)(k^0x63); break;
				case 2: c[pos] = (char)(k^0x79); break;
				case 3: c[pos] = (char)(k^0x69); break;
				}
				pos++;
			} while (pos < len);
			strings[2]=new String(c).intern();
		}
		{
			char[] c = "".toCharArray();
			int len = c.length;
			int pos = 0;
			if (len > 0) do {
				int k = c[pos];
				switch (pos%5) {
				default: c[pos]=(char)(k^0x26); break;
				case 0: c[pos] = (char)(k^0x2c); break;
				case 1: c[pos] = (char)(k^0x63); break;
				case 2: c[pos] = (char)(k^0x79); break;
				case 3: c[pos] = (char)(k^0x69); break;
				}
				pos++;
			} while (pos < len);
			strings[3]=new String(c).intern();
		}
		{
			char[] c = "".toCharArray();
			int len = c.length;
			int pos = 0;
			if (len > 0) do {
				int k = c[pos];
				switch (pos%5) {
				default: c[pos]=(char)(k^0x26); break;
				case 0: c[pos] = (char)(k^0x2c); break;
				case 1: c[pos] = (char)(k^0x63); break;
				case 2: c[pos] = (char)(k^0x79); break;
				case 3: c[pos] = (char)(k^0x69); break;
				}
				pos++;
			} while (pos < len);
			strings[4]=new String(c).intern();
		}
		{
			char[] c = "".toCharArray();
			int len = c.length;
			int pos = 0;
			if (len > 0) do {
				int k = c[pos];
				switch (pos%5) {
				default: c[pos]=(char)(k^0x26); break;
				case 0: c[pos] = (char)(k^0x2c); break;
				case 1: c[pos] = (char)(k^0x63); break;
				case 2: c[pos] = (char)(k^0x79); break;
				case 3: c[pos] = (char)(k^0x69); break;
				}
				pos++;
			} while (pos < len);
			strings[5]=new String(c).intern();
		}
	}

	private final String providerName=strings[0];

	private static ProviderManager instance;

	ArrayList providers = new ArrayList();

	/** @return an array of basic information about all the key/certificate
	 * pairs managed by these Crypto Providers.
	 * @throws IOException
	 * @throws ProviderException
	 **/
	public KeyCertInfo[] getKeyCertInfos() throws IOException, ProviderException {
		ArrayList repository;
		CryptoProvider prov;
		KeyCertInfo[] info;
		repository = new ArrayList();
		for(int i_1=0; i_1<providers.size(); i_1++) {
			prov = (CryptoProvider) providers.get(i_1);
			prov.initialize();
			info = prov.getKeyCertInfos();
			for(int j_1=0; j_1<info.length; j_1++) {
				repository.add(info[j_1]);
			}
		}
		info = new KeyCertInfo[repository.size()];
		return (KeyCertInfo[])repository.toArray(info);
	}

	/** Same as <code>getKeyCertInfos()</code>, but each certificate is
	 * verified according to the given <code>IQualifyingCertificate</code>.
	 * @throws ProviderException
	 * @throws IOException
	 * @throws InvalidBERException
	 * @see IQualifyingCertificate
	 **/
	public KeyCertInfo[] getKeyCertInfos(IQualifyingCertificate check)
	throws ProviderException, IOException, InvalidBERException {
		ArrayList repository;
		CryptoProvider prov;
		KeyCertInfo[] info;
		repository = new ArrayList();
		for(int i_1=0; i_1<providers.size(); i_1++) {
			prov = (CryptoProvider) providers.get(i_1);
			try {
				prov.initialize();
				info = prov.getKeyCertInfos();
				for(int j_1=0; j_1<info.length; j_1++) {
					try {
						// Check field "locked"
						if(!info[j_1].isLocked()) {
							info[j_1].setQualified(new Boolean(
								check.isQualifyingCertificicate(info[j_1])
							));
						} else {
							info[j_1].SetIQualifyingCertificate(check);
							info[j_1].setQualified(null);
						}
					} catch(NoSuchFieldException e) {
						info[j_1].SetIQualifyingCertificate(check);
						info[j_1].setQualified(null);
					}
					repository.add(info[j_1]);
				}
			} catch(ProviderException ex) {
				long errorCode = ex.getErrorCode();
				// these error codes may be safely and silently ignored
				if(errorCode != 224L && errorCode != 225L) throw ex;
			} catch (IOException e) {
				System.out.println(strings[1]+e.getMessage());
			}
		}
		info = new KeyCertInfo[repository.size()];
		return (KeyCertInfo[])repository.toArray(info);
	}

	/** Constructor for private use. It creates an instance of <code>ProviderManager</code>
	 * which uses the default <code>CryptoProvider</code>. The default Provider
	 * is either <code>Pkcs11TokenManager</code> or <code>KeyStoreProvider</code>
	 * depending on whether the <code>pkcs11Enabled</code> parameter is true or
	 * false.
	 *
	 * @see Pkcs11TokenManager
	 * @see KeyStoreProvider
	 *
	 * @param pkcs11Enabled a token reader is initialized if this parameter is true.
	 * 		Initialization of a token reader is likely to fail
	 * 		if an incorrect implementation of pkcs11 library is supplied
	 **/
	private ProviderManager(boolean pkcs11Enabled) {
		providers = new ArrayList();
		if(pkcs11Enabled) providers.add(new Pkcs11TokenManager());
		else providers.add(new KeyStoreProvider());
	}

	private ProviderManager() {
				providers = new ArrayList();
	}

	/* Constructor for private use. It creates an instance of <code>ProviderManager</code>
	 * which uses specified CryptoProviders. CryptoProviders are chosen
	 * from among those supplied in classpath.
	 *
	 * @throws ProviderException
	 * @throws IOException
	 * @param classFile class name
	 **/
	private ProviderManager(String classFile) throws ProviderException, IOException {
		providers = new ArrayList();
		ProviderClassLoader loader = new ProviderClassLoader();
		loader.loadConfiguration(classFile);
		String[] names = loader.getClassNames();
		for(int i_1=0; i_1 < names.length; i_1++) try {
			Object provider = null;
			Class[] interfaces = null;
			Class c = loader.loadClass(names[i_1]);
			interfaces = c.getInterfaces();
			for(int j_1=0; j_1 < interfaces.length; j_1++)
				if((strings[0]).equals(interfaces[j_1].getName()))
					provider = c.newInstance();
			if(provider!=null) providers.add(provider);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(providers.size() == 0) throw new ProviderException(strings[5]);
	}

	/** Returns an instance of ProviderManager. If an instance of ProviderManager
	 * is already initialized a reference to it is returned.
	 * Otherwise a new instance is initialized.
	 * The main purpose of using it is that ProviderManager class is not necessary
	 * singleton but this method protects against creation of several instances of it.
	 * The only constructor available from outside of the class is a private one.
	 * <strong>Caution</strong>: if an instance is fully initialized
	 * <code>pkcs11Enabled</code> parameter is ignored and
	 * no matter which parameter value is used its current version is returned.
	 *
	 * @param pkcs11Enabled a token reader is initialized if this parameter is true.
	 * 		Initialization of a token reader is likely to fail
	 * 		if an incorrect implementation of pkcs11 library is present in run-time arena
	 *
	 * @see #stopCrypto()
	 **/
	public synchronized static ProviderManager getInstance(boolean pkcs11Enabled) throws ProviderException {
		if(instance == null) instance = new ProviderManager(pkcs11Enabled);
		return instance;
	}

	/* Returns an instance of ProviderManager. If an instance of ProviderManager
	 * is already initialized a reference to it is returned.
	 * Otherwise a new instance is initialized.
	 * The main purpose of using it is that ProviderManager class is not necessary
	 * singleton but this method protects against creation of several instances of it.
	 * The only constructor available from outside of the class is a private one.
	 * <strong>Caution</strong>: if an instance is fully initialized
	 * <code>classFile</code> parameter is ignored and its current version is returned.
	 *
	 * @param classFile class name
	 *
	 * @see #stopCrypto()
	 **/
	public synchronized static ProviderManager getInstance(String classFile)
		throws IOException, ProviderException {
		if(instance == null) instance = new ProviderManager(classFile);
		return instance;
	}

	/** Returns an instance of ProviderManager.
	 * If an instance of ProviderManager
	 * is already initialized a reference to it is returned.
	 * Otherwise a new instance with an empty providers list is initialized.
	 * The main purpose of using it is that ProviderManager class is not necessary
	 * singleton but this method protects against creation of several instances of it.
	 * The only constructor available from outside of the class is a private one.
	 *
	 * @see #getInstance(boolean)
	 * @see #stopCrypto()
	 **/
	public synchronized static ProviderManager getInstance() throws ProviderException {
		if(instance == null) instance = new ProviderManager();
		return instance;
	}

	/** Returns an instance of <code>ProviderManager</code>.
	 * If an instance of ProviderManager
	 * is already initialized a reference to it is returned unchanged.
	 * Otherwise a new instance is initialized and the given provider is added to its providers list.
	 *
	 * @throws ProviderException
	 * @param provider the provider to be added.
	 *
	 * @see #stopCrypto()
	 **/
	public synchronized static ProviderManager getInstance(CryptoProvider provider)
		throws ProviderException {
		if(instance == null) {
			instance = new ProviderManager();
			instance.providers.add(provider);
		}
		return instance;
	}

	/** Returns an instance of <code>ProviderManager</code> after clearing
	 * the providers list and adding all providers mentioned in <code>pd</code>.
	 *
	 * @throws ProviderException
	 * @param pd a list of providers to be added.
	 *
	 * @see #stopCrypto()
	 **/
	public synchronized static ProviderManager getInstance(ProvidersDescription pd)
		throws ProviderException {
		if(instance == null) instance = new ProviderManager();
		instance.providers.clear();
		HardwareProvider[] hardw = pd.getHardwareProviders();
		SoftwareProvider[] softw = null;
		for(int i=0; i < hardw.length; i++) {
			if(Pkcs11Provider.getProviderName().equals(hardw[i].getName())) {
				Pkcs11Provider prov = new Pkcs11Provider();
				prov.setModuleName(((hardw[i].getLibrary().getScheme()!=null)?
					(new File(hardw[i].getLibrary())):
					(new File(hardw[i].getLibrary().getRawPath()))
				).getAbsolutePath());
				instance.providers.add(prov);

			} else if(Pkcs11TokenManager.getDefaultModulePath().equals(hardw[i].getName())) {
				Pkcs11TokenManager prov = new Pkcs11TokenManager();
				prov.setModuleName(((hardw[i].getLibrary().getScheme()!=null)?
					(new File(hardw[i].getLibrary())):
					(new File(hardw[i].getLibrary().getRawPath()))
				).getPath());
				instance.providers.add(prov);

			} else if(Pkcs11Token.getLibraryPath().equals(hardw[i].getName())) {
				Pkcs11Token prov = new Pkcs11Token();
				prov.setModuleName(((hardw[i].getLibrary().getScheme()!=null)?
					(new File(hardw[i].getLibrary())):
					(new File(hardw[i].getLibrary().getRawPath()))
				).getPath());
				instance.providers.add(prov);

			} else System.out.println(strings[4]+hardw[i].getName());
		}
		softw = pd.getSoftwareProviders();
		for(int i=0; i < softw.length; i++) {
			if(KeyStoreProvider.getProviderName().equals(softw[i].getName())) {
				KeyStoreProvider prov = new KeyStoreProvider();
				prov.setSourceUris(softw[i].getKeyFiles());
				instance.providers.add(prov);
			} else System.out.println(strings[4]+softw[i].getName());
		}
		return instance;
	}

	/** Adds the provider of one more hardware entry (a PKCS#11 library the user added) to the
	 * providers in use, as {@link #getInstance(ProvidersDescription)} makes it.
	 *
	 * @throws ProviderException
	 **/
	public synchronized static void addExtraProvider(HardwareProvider hardwareProvider)
		throws ProviderException {
		ArrayList previous = instance == null ? new ArrayList() : new ArrayList(instance.providers);
		ProvidersDescription pd = new ProvidersDescription();
		pd.addProvider(hardwareProvider);
		getInstance(pd);
		instance.providers.addAll(0, previous);
	}

	/** @return the <code>CryptoProvider</code> instances in use. */
	public ArrayList getProviders() {
		return providers;
	}

	/** Stops all the <code>CryptoProvider</code> instances
	 * in the list. The providers return resources they have
	 * acquired and the application is free to finish. Any <code>CryptoProvider</code>
	 * instances which are to be used later on must be reinitialized.
	 * @see #getInstance()
	 **/
	public void stopCrypto() throws ProviderException {
		for(int i=0; i < providers.size(); i++) {
			CryptoProvider provider = (CryptoProvider)providers.get(i);
			provider.stop();
			System.out.println(strings[3]+provider.getClass().getName()+strings[2]);
		}
	}

}
