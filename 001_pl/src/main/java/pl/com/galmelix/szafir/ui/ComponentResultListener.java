/*
 * Callback for a component's outcome: accepted with a result, cancelled or removed.
 */
package pl.com.galmelix.szafir.ui;

public interface ComponentResultListener {

    void acceptAction(Object objectResult);

    void cancelAction();

    void removeAction();
    
}
