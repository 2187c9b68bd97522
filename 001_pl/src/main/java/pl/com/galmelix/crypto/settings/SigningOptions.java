package pl.com.galmelix.crypto.settings;

/** What the library's signing dialogs are opened for: the operation (0 the default, 1 and 2 the others). */
public class SigningOptions {
    private int operation;

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }
}
