package pl.com.galmelix.szafir.ui.dialogs.file;

import java.io.File;

/**
 * Pokazuje {@link SaveFileDialog} w wątku zdarzeń (np. przez
 * <code>EventQueue.invokeAndWait(runner)</code>); wynik czyta się potem z {@link #getDialog()}.
 */
public class SaveFileDialogRunner implements Runnable {

    private final String id;
    private final File folder;
    private final String fileName;
    /**
     * null until run() has executed; read it only after that, e.g. once invokeAndWait returns.
     */
    private SaveFileDialog dialog = null;

    SaveFileDialogRunner(String id, File folder, String fileName) {
        this.id = id;
        this.folder = folder;
        this.fileName = fileName;
    }

    public void run() {
        // A new dialog on every run, so each run starts with a null result.
        dialog = FileDialogFactory.getSaveFileDialog(id, folder, fileName);
        dialog.setVisible(true);
    }

    public SaveFileDialog getDialog() {
        return dialog;
    }
}
