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

    
    protected void setNameAndIndex(String name, int index)
    {
       this.index = index;
       this.dataName = name;
    }


    /**
     * Ustawia referencję do obiektu, w którym ma zostać
     * umieszczony rezultat weryfikacji
     */
    public void setVerifyingResult(VerifyingResultWrapper result) {
        this.verifyingResult = result;
    }
    
    /**
     * Ustawia właściwości weryfikacji
     */
    public void setProperties(VerifyingProperties properties)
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
