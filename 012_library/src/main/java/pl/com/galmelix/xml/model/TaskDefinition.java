package pl.com.galmelix.xml.model;

import java.util.ArrayList;

/**
 * A task given by its parameters and input documents; the run turns it into a sign task with one request per input.
 */
public class TaskDefinition {

    /**
     * No setter here, so it is null unless set while reading XML.
     */
    private TaskParameters parameters;

    public TaskParameters getParameters() {
        return parameters;
    }

    private ProcessingOptions options;

    public ProcessingOptions getOptions() {
        return options;
    }

    public void setOptions(ProcessingOptions options) {
        this.options = options;
    }

    /**
     * getInputs copies this list to a new array; an empty list gives a zero-length array.
     */
    private final ArrayList<InputDocument> inputs = new ArrayList<InputDocument>();

    public InputDocument[] getInputs() {
        return inputs.toArray(new InputDocument[inputs.size()]);
    }
}
