package pl.com.galmelix.szafir.ui.dialogs.basic;

/**
 * Tworzy obiekty Runnable pokazujące proste okna w wątku zdarzeń, dla kodu działającego
 * w innych wątkach.
 */
public class BasicDialogRunnerFactory {

    /**
     * Static factory only; the private constructor means no instances are ever created.
     */
    private BasicDialogRunnerFactory() {
    }

    /**
     * Each call returns a new runner, and a runner alternates between showing and closing, so use
     * one runner for one wait.
     */
    public static PleaseWaitDialogRunner getPleaseWaitDialogRunner(String title, String message) {
        return new PleaseWaitDialogRunner(title, message);
    }

    /**
     * @param fileName nazwa istniejącego pliku
     * @param mode {@link OverrideDialog#MODE_SINGLE} lub {@link OverrideDialog#MODE_MULTIPLE}
     */
    public static OverrideDialogRunner getOverrideDialogRunner(String fileName, int mode) {
        // The mode is passed on unchecked; OverrideDialog shows the "to all" buttons for any mode
        // of MODE_MULTIPLE or higher.
        return new OverrideDialogRunner(fileName, mode);
    }
}
