/*
 * Callback asked to refresh assistant button states after settings change.
 */
package pl.com.galmelix.szafir.ui.assistant;

public interface IAssistantButtonStateListener {
    void changeButtonState();
}
