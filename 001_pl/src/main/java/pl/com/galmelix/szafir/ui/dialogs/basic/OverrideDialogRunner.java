package pl.com.galmelix.szafir.ui.dialogs.basic;

/**
 * Pokazuje {@link OverrideDialog} w wątku zdarzeń (np. przez
 * <code>EventQueue.invokeAndWait(runner)</code>); wynik czyta się potem z {@link #getDialog()}.
 */
public class OverrideDialogRunner implements Runnable {

    private final String fileName;
    private final int mode;
    /**
     * null until run() has executed; read getDialog only after that, e.g. once invokeAndWait
     * returns.
     */
    private OverrideDialog dialog = null;

    OverrideDialogRunner(String fileName, int mode) {
        this.fileName = fileName;
        this.mode = mode;
    }

    public void run() {
        dialog = new OverrideDialog(BasicDialogFactory.getOwner(), fileName, mode);
        // Modal, so this returns only after the user answers.
        dialog.setVisible(true);
    }

    public OverrideDialog getDialog() {
        return dialog;
    }
}
