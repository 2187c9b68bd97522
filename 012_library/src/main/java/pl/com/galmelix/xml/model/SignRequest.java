/*
 * Mutable bean for one sign request. Input, output, options and result each have a getter and a
 * setter. Namespace and id have only setters here. Every field starts null, so a caller checks for
 * null before reading.
 */
package pl.com.galmelix.xml.model;

/**
 * One document to sign: its input, where the signature goes, and the result after the run.
 */
public class SignRequest {

    private String namespace;

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    private InputDocument input;

    public InputDocument getInput() {
        return input;
    }

    public void setInput(InputDocument input) {
        this.input = input;
    }

    private OutputDocument output;

    public OutputDocument getOutput() {
        return output;
    }

    public void setOutput(OutputDocument output) {
        this.output = output;
    }

    private ProcessingOptions options;

    public ProcessingOptions getOptions() {
        return options;
    }

    public void setOptions(ProcessingOptions options) {
        this.options = options;
    }

    /**
     * Stays null until setResult is called. The ItemResult then carries the status and the error
     * detail of this request.
     */
    private ItemResult result;

    public ItemResult getResult() {
        return result;
    }

    public void setResult(ItemResult result) {
        this.result = result;
    }

    private String id;

    public void setId(String id) {
        this.id = id;
    }
}
