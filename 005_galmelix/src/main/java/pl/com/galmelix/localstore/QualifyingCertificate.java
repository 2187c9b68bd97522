package pl.com.galmelix.localstore;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.cert.QualifiedChecker;
import pl.com.galmelix.crypto.common.utils.CryptoException;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.interfaces.QualifyingCertificateChecker;

/**
 * Providuje implementacj metody, decyduj帷j o tym, czy przedstawiony w kluczu
 * certyfikat jest kwalifikowany, czy nie.
 */
public class QualifyingCertificate implements QualifyingCertificateChecker
{
	private LocalStore store = null;
	
	private static final String errorMessage;

	// odszyfrowanie komunikatu bledu zapisanego w postaci zamaskowanej
	static
	{
		char[] chars = "".toCharArray();
		int index = 0;
		do
		{
			int key;
			switch (index % 5)
			{
			case 0:
				key = 88;
				break;
			case 1:
				key = 65;
				break;
			case 2:
				key = 64;
				break;
			case 3:
				key = 90;
				break;
			default:
				key = 73;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
			index++;
		}
		while (index < chars.length);
		errorMessage = new String(chars).intern();
	}
	
	/**
	 * @param store_ - instancja klasy <code>LocalStore</code>, kt鏎a ma zawiera
	 * 		w sobie dane ju tablice binarne certyfikat闚 CA z certyfikatami CRL.
	 */
	public QualifyingCertificate(LocalStore store_)
	{
		if(LocalStore.mode==0) {
			if(store_ == null)
				throw new IllegalArgumentException(errorMessage);
			store = store_;
		}
	}
	
	/**
	 * Zwraca <code>false</code> w przypadku gdy nie jest to certyfikat
	 * kwalifikowany
	 * 
	 * @param info - klucz z certyfikatem do sprawdzenia
	 * @return <code>true</code> - jelie jest to certyfikat kwalifikowany
	 * @throws InvalidBERException jesli przekazany do metody certyfikat
	 * 		nie da si zdekodowa z formatu liniowego
	 */
	public boolean isQualifyingCertificicate(KeyCertInfo info)
		throws InvalidBERException, NoSuchFieldException{
		try{
			return QualifiedChecker.check(info.getCertDecoded(), store);
		}
		catch (CryptoException e)
		{
			throw new NoSuchFieldException(e.getMessage());
		}
	}
}
