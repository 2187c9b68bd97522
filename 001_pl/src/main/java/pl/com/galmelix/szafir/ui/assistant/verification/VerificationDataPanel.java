/*
 * Declares an empty class that holds no state or behaviour.
 */
package pl.com.galmelix.szafir.ui.assistant.verification;

public class VerificationDataPanel {

}
