/*
 * Declares an empty class with no fields, constructors or methods.
 */
package pl.com.galmelix.szafir.ui.assistant.signature;

public class SignatureDataPanel {

}
