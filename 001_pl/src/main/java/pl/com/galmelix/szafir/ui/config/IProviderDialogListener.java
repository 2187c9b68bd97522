/*
 * Callback for switching an accept button on or off.
 */
package pl.com.galmelix.szafir.ui.config;

public interface IProviderDialogListener {

    public void setAcceptButtonEnabled(boolean enabled);
}
