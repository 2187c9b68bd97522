package pl.com.galmelix.crypto.library;

import java.util.ArrayList;
import java.util.Iterator;

import pl.com.galmelix.crypto.common.utils.EngineException;
import pl.com.galmelix.crypto.library.messages.MessageManagerLib;
import pl.com.galmelix.crypto.library.wrappers.EncryptingResultWrapper;
import pl.com.galmelix.crypto.library.wrappers.IssuerAndSerialNumberWrapper;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.crypto.provider.PasswordException;
import pl.com.galmelix.crypto.provider.PublicProvider;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.util.Tupple;
import pl.com.galmelix.xml.types.ResultDetail;
import pl.com.galmelix.xml.types.ResultStatus;

public class SignatureReportBuilder
{
	private Settings settings;
	private boolean enabled;
	private boolean checkCertificates;
	private KeyCertInfo[] certInfos;
	private PublicProvider provider;
    private boolean strictMode;
    private static final String[] messageKeys;

    // Decodes the packed string table: two blocks, each part XOR-ed with a block key
    // and followed by the length of the next part.
    static {
        String[] strings = new String[89];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int partLength = 17;
        int key = 33;
        boolean lastBlock = false;
        int position = -1;
        while (true) {
            position++;
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 80;
                        break;
                    case 1:
                        mask = 100;
                        break;
                    case 2:
                        mask = 87;
                        break;
                    case 3:
                        mask = 25;
                        break;
                    case 4:
                        mask = 48;
                        break;
                    case 5:
                        mask = 24;
                        break;
                    default:
                        mask = 51;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            } while (i < chars.length);
            strings[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = 4;
            key = 9;
            lastBlock = true;
            position = -1;
        }
        messageKeys = strings;
    }

    public SignatureReportBuilder(Settings s)
	{
		enabled = true;
        checkCertificates = true;
        strictMode = false;
		provider = new PublicProvider();
		settings = s;
		if (s.getTimeStamping() != null)
			checkCertificates = s.getTimeStamping().isEnabled();
	}
	
    /**
     * Sprawdza czy korzystanie z biblioteki jest dozwolone.
     * 
     * @return boolean jeśli true, to biblioteka może być używana.
     */
	public boolean isEnabled()
	{
		return enabled;
	}
	
    /**
     * Określa czy korzystanie z biblioteki ma być dozwolone.
     * 
     * @param enabled boolean jeśli true, to biblioteka może być używana.
     */
	public void setEnabled(boolean enabled)
	{
        this.enabled = enabled;
	}

    /**
     * Sprawdza czy używany jest tryb strict.
     * 
     * @return boolean jeśli true, to używany jest tryb strict.
     */
    public boolean isStrictMode()
    {
        return strictMode;
    }
    
    /**
     * Określa czy stosowany będzie tryb strict.
     * 
     * @param mode boolean jeśli true, to stosowany będzie tryb strict.
     */
    public void setStrictMode(boolean mode)
    {
        this.strictMode = mode;
    }

    /**
     * Ustawia szczegóły certyfikatów i kluczy.
     *
     * @param certInfos tablica klasy KeyCertInfo zawierająca szczegóły używanych zasobów.
     */
	public void setKeyCertInfos(KeyCertInfo[] certInfos)
	{
        this.certInfos = certInfos;
	}

    boolean isTimeStampingEnabled()
    {
        return checkCertificates;
    }
	
	Tupple<ResultStatus, ResultDetail> toErrorResult(Exception exc)
	{
		ResultStatus sr = new ResultStatus(MessageManagerLib.getMessage(messageKeys[52]), 2);
       
        ResultDetail err;
        if (exc instanceof EngineException) {
            EngineException ee = (EngineException)exc;
            err = new ResultDetail(ee.getMessage(), ee.getCode());
        } else if (exc instanceof PasswordException) {
            PasswordException pe = (PasswordException)exc;
            err = new ResultDetail(pe.getMessage(), pe.getCode());
        } else
            err = new ResultDetail(exc.getMessage(), 2999);

        return new Tupple<ResultStatus, ResultDetail>(sr, err);
	}
	
	Tupple<ResultStatus, ResultDetail> toEncryptResult(EncryptingResultWrapper w, boolean e)
	{
		ResultStatus normalStatus = null;
		ResultDetail errorStatus = null;
				
		if (e)
		{
			if (w == null || w.getResult() == 1)
			{
				normalStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[79]), 1);

				if (w != null && w.getFailMessage() != null)
					errorStatus = new ResultDetail(w.getFailMessage(), 1);
                else
                    errorStatus = new ResultDetail(MessageManagerLib.getMessage(messageKeys[30]), 1);
			}
			else
			{
				if (w.getResult() == 0)
				{
					normalStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[75]), 0);
					errorStatus = new ResultDetail(MessageManagerLib.getMessage(messageKeys[14]), 0);
				}
			}
		}
		else
		{
			if (w == null || w.getResult() == 1)
			{
				normalStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[40]), 1);

				if (w != null && w.getFailMessage() != null)
					errorStatus = new ResultDetail(w.getFailMessage(), 1);
                else
                    errorStatus = new ResultDetail(MessageManagerLib.getMessage(messageKeys[24]), 1);
			}
			else if (w.getResult() == 0)
			{
				normalStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[44]), 0);
				errorStatus = new ResultDetail(MessageManagerLib.getMessage(messageKeys[15]), 0);
			}
			else
			{
				if (w.getResult() == 2)
				{
					ArrayList<IssuerAndSerialNumberWrapper> recipientInfos = w.getRecipientInfos();
					
					StringBuilder sb = new StringBuilder();
					boolean appended = false;
                    Iterator<IssuerAndSerialNumberWrapper> iterator = recipientInfos.iterator();
					while (iterator.hasNext())
					{
						sb.append(iterator.next().toString());
						if (appended)
							sb.append("");
						appended = true;
					}
					StringBuilder text = new StringBuilder();
					text.append(MessageManagerLib.getMessage(messageKeys[65]));
					text.append(messageKeys[76]);
					text.append(sb.toString());
					normalStatus = new ResultStatus(MessageManagerLib.getMessage(messageKeys[25]), 2);
					errorStatus = new ResultDetail(text.toString(), 2);
				}
			}
		}
		return new Tupple<ResultStatus, ResultDetail>(normalStatus, errorStatus);
	}
}
