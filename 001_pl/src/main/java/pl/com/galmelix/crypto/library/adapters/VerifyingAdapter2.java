package pl.com.galmelix.crypto.library.adapters;

import pl.com.galmelix.crypto.library.properties.VerifyingProperties;
import pl.com.galmelix.crypto.library.wrappers.VerifyingResultWrapper;
import pl.com.galmelix.crypto.provider.interfaces.IPublicProvider;

public class VerifyingAdapter2 extends SecureAdapterBase{


    protected String dataName = "";
    protected int index = -1;
    protected VerifyingProperties properties;
    protected VerifyingResultWrapper verifyingResult = null;

    protected IPublicProvider publicProvider;
    /** The outcome code and message a verification that did not fully succeed leaves. */
    protected int code = -1;
    protected String onlyImpactMessage = "";

    public int getFailCode() {
        return code;
    }

    public String getFailMessage() {
        return onlyImpactMessage;
    }

    
    protected void setNameAndIndex(String name, int index)
    {
       this.index = index;
       this.dataName = name;
    }


    /**
     * Ustawia referencję do obiektu, w którym ma zostać
     * umieszczony rezultat weryfikacji
     */
    public void setVerifyingResultWrapper(VerifyingResultWrapper result) {
        this.verifyingResult = result;
    }
    
    /**
     * Ustawia właściwości weryfikacji
     */
    public void setVerifyingProperties(VerifyingProperties properties)
    {
        this.properties = properties;
    }
    
    /**
     * Ustawia providera publicznego
     */
    public void setPublicProvider(IPublicProvider publicProvider)
    {
        this.publicProvider = publicProvider;
    }

    protected String getDataName() {
        return dataName;
    }

    protected int getIndex() {
        return index;
    }

}
