/*
 * Holds one parallel signature's inputs, its settings (profile and output) and the result its run
 * records. It is a plain mutable holder: every field starts null and changes only through its
 * setter.
 */
package pl.com.galmelix.xml.model.parallel;

import pl.com.galmelix.xml.model.ItemResult;

/**
 * A signature made next to an earlier one; carries its result after the run.
 */
public class ParallelSignature {

    private String id;

    public void setId(String id) {
        this.id = id;
    }

    private ParallelInputs inputs;

    public ParallelInputs getInputs() {
        return inputs;
    }

    public void setInputs(ParallelInputs inputs) {
        this.inputs = inputs;
    }

    private ParallelSettings settings;

    public ParallelSettings getSettings() {
        return settings;
    }

    public void setSettings(ParallelSettings settings) {
        this.settings = settings;
    }

    /**
     * Stays null until a result is set, so readers must check for null first.
     */
    private ItemResult result;

    public ItemResult getResult() {
        return result;
    }

    public void setResult(ItemResult result) {
        this.result = result;
    }
}
