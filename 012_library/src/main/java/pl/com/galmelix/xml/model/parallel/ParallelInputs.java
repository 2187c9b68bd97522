package pl.com.galmelix.xml.model.parallel;

/**
 * The input of a parallel signature: the document alone, or with the earlier signature.
 */
public class ParallelInputs {

    /**
     * Used when there is no earlier signature.
     */
    private SingleInput singleInput;

    public SingleInput getSingleInput() {
        return singleInput;
    }

    public void setSingleInput(SingleInput singleInput) {
        this.singleInput = singleInput;
    }

    /**
     * Used with an earlier signature; nothing here keeps the two fields exclusive.
     */
    private InputWithPrevious inputWithPrevious;

    public InputWithPrevious getInputWithPrevious() {
        return inputWithPrevious;
    }

    public void setInputWithPrevious(InputWithPrevious inputWithPrevious) {
        this.inputWithPrevious = inputWithPrevious;
    }
}
