/*
 * An EngineException that carries its own integer code, returned by an override of getCode, plus a
 * static int array shared through a setter and a getter.
 */
package pl.com.galmelix.keystore;

import pl.com.galmelix.crypto.common.utils.EngineException;

public class CodedEngineException extends EngineException {

    private static final long serialVersionUID = -3782678832044781375L;
    private int code2;
    private static int[] state2;

    @Override
    public int getCode() {
        // Returns the value given to the constructor, not any code kept by the superclass.
        return code2;
    }

    public CodedEngineException(String message, int code) {
        super(message);
        this.code2 = code;
    }

    public static void setState(int[] state2) {
        // Stores the caller's array reference, shared by all instances and all threads.
        CodedEngineException.state2 = state2;
    }

    public static int[] getState2() {
        return state2;
    }
}
