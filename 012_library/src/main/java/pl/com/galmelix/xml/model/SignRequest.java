package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.pdf.model.PdfProperties;

/**
 * One document to sign: its input, where the signature goes, and the result after the run.
 */
public class SignRequest {

    private String namespace;

    public String getNamespace() {
        return namespace;
    }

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

    private ItemResult result;

    public ItemResult getResult() {
        return result;
    }

    public void setResult(ItemResult result) {
        this.result = result;
    }

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /** The visible-signature placement of a PDF document (PAdES), handed to the signing properties. */
    private PdfProperties pdfProperties;

    public PdfProperties getPdfProperties() {
        return pdfProperties;
    }
}
