/*
 * Static entry points that route key work to providers. createKey hands off to the private
 * provider attached to the certificate info, and login opens a token session and records its
 * output for getLastOutput. selectProvider scans the registered providers for a hardware token
 * whose library name fits the certificate's module serial number. The last login output sits in
 * one static field shared by all callers, so getLastOutput reflects whichever login ran last.
 */
package pl.com.galmelix.x509;

import iaik.pkcs.pkcs11.wrapper.PKCS11Exception;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.List;

import org.mozilla.jss.asn1.InvalidBERException;

import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordContainer;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.ProviderException;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.provider.KeyGenResult;
import pl.com.galmelix.crypto.provider.SecurityProviderException;
import pl.com.galmelix.crypto.provider.token.TokenProvider;
import pl.com.galmelix.crypto.provider.interfaces.IPasswordHandler;
import pl.com.galmelix.crypto.provider.interfaces.IPrivateProvider;
import pl.com.galmelix.crypto.settings.Settings;

public class KeyProviders {

    /**
     * The flag picks the operation: false generates a key, true builds a certificate request; both
     * use the same provider, with the handler wrapped in a new PasswordContainer.
     */
    public static KeyGenResult createKey(
            KeyCertInfo certInfo, boolean certRequest, 
            IPasswordHandler passwordHandler)
            	throws PasswordException, ProviderException, SecurityProviderException
	{

        KeyGenResult returnKeyCertInfo = null;
        
        // wrap password
        
        PasswordContainer passwordContainer = new PasswordContainer(passwordHandler);
        
        if (certRequest == false)
        {    
            returnKeyCertInfo = certInfo.getPrivateProvider().generateKey(certInfo, passwordContainer);
        }
        else
        {
        	returnKeyCertInfo = certInfo.getPrivateProvider().createCertRequest(certInfo, passwordContainer);
        }
        
        return returnKeyCertInfo;
    }

    private static String lastOutput = "";
    
    public static int login(KeyCertInfo certInfo, PasswordContainer passwordContainer) throws PasswordException
    {

        int result = 0;
    	
        // Cleared first, so a failed login leaves it empty rather than holding an earlier
        // session's text.
        lastOutput = "";
        
		try 
		{
			TokenProvider certProviderPkcs11Only = new TokenProvider();
            
            result = certProviderPkcs11Only.login(certInfo, passwordContainer);
        	

            lastOutput = certProviderPkcs11Only.getLastOutput();
            
            certProviderPkcs11Only.close();
        	
		}
		catch (PasswordException passwordException)
		{
			throw passwordException;
		}
		catch (java.security.ProviderException providerException)
		{
			// This is the unchecked JDK class, distinct from the imported ProviderException, so it
			// needs no throws clause.
			throw providerException;
		}
		catch (Exception e)
		{
			// Any other failure is printed and rethrown as an unchecked
			// java.security.ProviderException holding only the message, so the original type is
			// not part of the thrown error.
			e.printStackTrace();
			throw new java.security.ProviderException(e.getMessage());
		}
        
        return result;
    }

    public static String getLastOutput() {
    	return lastOutput;
    }

    /**
     * Only providers that are hardware and HardwareTokenProvider instances are tried; the first
     * whose library matches returns its findKey result directly, so the order from ProviderManager
     * decides which wins if several match.
     */
    public static KeyGenResult selectProvider(
            KeyCertInfo certInfo, 
            PasswordContainer passwordContainer,
            Settings settings) 
            	throws ProviderException, URISyntaxException, IOException, PasswordException, InvalidBERException
    {
        KeyGenResult returnKeyCertInfo = new KeyGenResult();
        
        for (IPrivateProvider privateProvider : ProviderManager.getInstance().getProviders()) 
        {
        	// HARDWARE TOKENS
        	
            if (privateProvider.isHardware() && privateProvider instanceof pl.com.galmelix.crypto.provider.hardware.HardwareTokenProvider)
            {
            	pl.com.galmelix.crypto.provider.hardware.HardwareTokenProvider hardwareTokenProvider = (pl.com.galmelix.crypto.provider.hardware.HardwareTokenProvider)privateProvider;

                try {
                    // Both values are printed with table prefixes before matching, so each
                    // hardware provider scanned logs two lines.
                    System.out.println(messages[8] + certInfo.getModuleSerialNumber());
                    System.out.println(messages[2] + hardwareTokenProvider.getLibraryName().toLowerCase());
                    if (matchesModule(hardwareTokenProvider.getLibraryName(), certInfo.getModuleSerialNumber()))
                    {
                    	return hardwareTokenProvider.findKey(certInfo, passwordContainer);
                    }
                }
                catch (PKCS11Exception e) {
                    e.printStackTrace();
                    throw new java.security.ProviderException(e.getMessage());
                }
            }
        }

        // no matching hardware provider found
        returnKeyCertInfo.setStatus(2);
        // Reached only when no provider matched; the fresh result carries status 2 and nothing
        // else set here.
        return returnKeyCertInfo;
    }

    private static final String[] messages;

    // decodes the obfuscated string table: two encoded blocks of length-prefixed parts
    static {
        String[] decoded = new String[11];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int partLength = 8;
        int key = 40;
        boolean lastBlock = false;
        int pos = -1;
        while (true) {
            pos++;
            decoded[count++] = decode(encoded.substring(pos, pos + partLength), key);
            pos += partLength;
            if (pos < encodedLength) {
                partLength = encoded.charAt(pos);
            } else if (lastBlock) {
                break;
            } else {
                encoded = "";
                encodedLength = encoded.length();
                partLength = 4;
                key = 117;
                pos = -1;
                lastBlock = true;
            }
        }
        messages = decoded;
    }

    /**
     * Same scheme as the other table decoder but with its own mask cycle: each character is XORed
     * with key XOR the mask for its position modulo seven.
     */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int i = 0;
        do {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 4;
                    break;
                case 2:
                    mask = 83;
                    break;
                case 3:
                    mask = 53;
                    break;
                case 4:
                    mask = 116;
                    break;
                case 5:
                    mask = 108;
                    break;
                default:
                    mask = 61;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
            i++;
        } while (i < chars.length);
        return new String(chars).intern();
    }

    /**
     * Returns false for a null library name or serial. The lowercased library name is tested
     * against two table entries in order, so a name containing both uses the six-prefix list. The
     * serial is not lowercased, so prefix tests are case-sensitive.
     */
    private static boolean matchesModule(String libName, String serialNumber) 
    {
        List<String> personalityOfIntarnalAlvoDrivers = Arrays.asList(
        	messages[1],
        	messages[9],
        	messages[10],
        	messages[7],
        	messages[6],
        	messages[3]
        );
       
        String pwvc = messages[5];
        
        boolean returnValue = false;

        if (libName != null && serialNumber != null){
	        
        	String libNameLowerCase = libName.toLowerCase();

	        if (libNameLowerCase.contains(messages[0])) {
	            
	            // True as soon as the serial starts with any of the six prefixes; if none does,
	            // the method returns false.
	            for (String number : personalityOfIntarnalAlvoDrivers) 
				if (serialNumber.startsWith(number)) {
	
				    return true;
	
				}
	
	
				returnValue = false;
	        
	        } else if (libNameLowerCase.contains(messages[4])) {
	            
		        // This branch needs the serial to start with the single prefix held in pwvc.
		        return (serialNumber.startsWith(pwvc));
		    }        
        }
        return returnValue;
    }

}
