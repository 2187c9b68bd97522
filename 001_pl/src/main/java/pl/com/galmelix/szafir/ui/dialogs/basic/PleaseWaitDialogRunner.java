package pl.com.galmelix.szafir.ui.dialogs.basic;

/**
 * Pokazuje okno "proszę czekać" w wątku zdarzeń: pierwsze uruchomienie je pokazuje, następne
 * je zamyka (np. dwa razy <code>EventQueue.invokeLater(runner)</code> - przed i po pracy).
 */
public class PleaseWaitDialogRunner implements Runnable {

    private final String title;
    private final String message;
    private PleaseWaitDialog dialog = null;

    PleaseWaitDialogRunner(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void run() {
        // Runs alternate: the first shows, the second disposes and resets, and a third shows a new
        // dialog. Show and close runs must stay paired.
        if (dialog == null) {
            dialog = BasicDialogFactory.getPleaseWaitDialog(title, message);
            dialog.setVisible(true);
        } else {
            dialog.dispose();
            // Reset so the next run creates a fresh dialog instead of disposing the old one again.
            dialog = null;
        }
    }

    public PleaseWaitDialog getDialog() {
        return dialog;
    }
}
