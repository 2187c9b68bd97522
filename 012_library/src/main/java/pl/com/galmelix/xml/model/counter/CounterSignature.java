/*
 * Describes one counter-signature request: the file holding the signature to sign, the earlier
 * signature it points at, the profile and output settings, and the result of the run.
 */
package pl.com.galmelix.xml.model.counter;

import pl.com.galmelix.xml.model.ItemResult;
import pl.com.galmelix.xml.model.PreviousSignature;

/**
 * A signature over an existing signature; carries its result after the run.
 */
public class CounterSignature {

    /**
     * The id can be set but not read back here, since there is no getter.
     */
    private String id;

    public void setId(String id) {
        this.id = id;
    }

    private CounterInput input;

    public CounterInput getInput() {
        return input;
    }

    public void setInput(CounterInput input) {
        this.input = input;
    }

    private PreviousSignature previous;

    public PreviousSignature getPrevious() {
        return previous;
    }

    public void setPrevious(PreviousSignature previous) {
        this.previous = previous;
    }

    private CounterSettings settings;

    public CounterSettings getSettings() {
        return settings;
    }

    public void setSettings(CounterSettings settings) {
        this.settings = settings;
    }

    /**
     * The result of the run for this item, set through setResult.
     */
    private ItemResult result;

    public ItemResult getResult() {
        return result;
    }

    public void setResult(ItemResult result) {
        this.result = result;
    }
}
