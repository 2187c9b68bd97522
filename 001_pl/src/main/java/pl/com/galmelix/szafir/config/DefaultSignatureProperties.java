/*
 * Mutable holder of default signature settings: output format, whether the signed data is
 * attached, whether a timestamp is added, and a target folder, with a copy constructor that
 * duplicates all four fields.
 */
package pl.com.galmelix.szafir.config;

import pl.com.galmelix.util.ParameterValidator;

public class DefaultSignatureProperties
{
    /**
     * Codes stored in signatureFormat; setSignatureFormat does not restrict its argument to these
     * two, so callers must pass one of them.
     */
    public static final int         FORMAT_PKCS7                    = 0;
    public static final int         FORMAT_XAdES                    = 1;

    private int                     signatureFormat                 = FORMAT_XAdES;
    private boolean                 dataAttach                      = false;
    private boolean                 timestamping                    = false;
    /**
     * Stays null until a folder is set.
     */
    private String                  signatureFolder                 = null;

    public DefaultSignatureProperties()
    {
    }

    /**
     * Field-by-field copy after checking prop with ParameterValidator; the folder String is
     * shared, which is harmless because Strings are immutable.
     */
    public DefaultSignatureProperties(DefaultSignatureProperties prop)
    {
        ParameterValidator.assertNotNull("prop", prop);

        signatureFormat = prop.signatureFormat;
        dataAttach = prop.dataAttach;
        timestamping = prop.timestamping;
        signatureFolder = prop.signatureFolder;
    }

    public int getSignatureFormat()
    {
        return signatureFormat;
    }

    public void setSignatureFormat(int signatureFormat)
    {
        this.signatureFormat = signatureFormat;
    }

    public boolean isDataAttach()
    {
        return dataAttach;
    }

    public void setDataAttach(boolean dataAttach)
    {
        this.dataAttach = dataAttach;
    }

    public boolean isTimestamping()
    {
        return timestamping;
    }

    public void setTimestamping(boolean timestamping)
    {
        this.timestamping = timestamping;
    }

    public String getSignatureFolder()
    {
        return signatureFolder;
    }

    public void setSignatureFolder(String signatureFolder)
    {
        this.signatureFolder = signatureFolder;
    }
}
