/*
 * Collects time-stamped messages in a shared buffer, also sends each one to the java.util.logging
 * logger, and shows them in a window that is built only on first demand. write may run on any
 * thread: it appends under the buffer lock and passes the same line to the event thread, which
 * adds it to the text area only once showConsole has created it. showConsole seeds the area from
 * the buffer, so messages written while no window existed still appear, and the clear button
 * empties both buffer and area.
 */
package pl.com.galmelix.szafir.ui.console;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import pl.com.galmelix.crypto.library.interfaces.ILogger;
import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Konsola programu: okno z komunikatami opatrzonymi czasem. Komunikaty zbierane są także wtedy,
 * gdy okno jest ukryte; trafiają też do logu programu. Służy również jako {@link ILogger}
 * adapterów silnika.
 */
public class ConsoleWriterHelper implements IConsoleWriter, ILogger {

    /**
     * Single instance created on the first getInstance call; the synchronized method stops
     * concurrent first calls from creating two.
     */
    private static ConsoleWriterHelper instance = null;
    private static final Logger logger = Logger.getLogger(ConsoleWriterHelper.class.getName());

    /**
     * Whole console history, guarded by synchronizing on itself because write appends from caller
     * threads while the Swing code reads and clears it on the event thread.
     */
    private final StringBuffer text = new StringBuffer();
    private JFrame frame = null;
    private JTextArea textArea = null;

    private ConsoleWriterHelper() {
    }

    public static synchronized ConsoleWriterHelper getInstance() {
        if (instance == null) {
            instance = new ConsoleWriterHelper();
        }
        return instance;
    }

    public void write(String message) {
        // A new SimpleDateFormat per call, since that class is not thread-safe and write can run
        // concurrently. Each line is the time stamp, two spaces, the message and a newline.
        final String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "  " + message + "\n";
        // The logger gets the bare message without the time stamp.
        logger.info(message);
        synchronized (text) {
            text.append(line);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (textArea != null) {
                    textArea.append(line);
                    // Moving the caret to the end scrolls the view to the newest line.
                    textArea.setCaretPosition(textArea.getDocument().getLength());
                }
            }
        });
    }

    /**
     * Pokazuje okno konsoli.
     */
    public void showConsole() {
        if (frame == null) {
            frame = new JFrame(ResourceManager.getString(ConsoleWriterHelper.class, "title"));
            // Closing only hides the frame, so the frame and text area are reused later and keep
            // receiving lines.
            frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
            textArea = new JTextArea(25, 80);
            textArea.setEditable(false);
            textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            synchronized (text) {
                textArea.setText(text.toString());
            }
            JButton clearButton = new JButton(ResourceManager.getString("button.clear"));
            clearButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    synchronized (text) {
                        text.setLength(0);
                    }
                    textArea.setText("");
                }
            });
            JButton closeButton = new JButton(ResourceManager.getString("button.close"));
            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    frame.setVisible(false);
                }
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(clearButton);
            buttons.add(closeButton);
            frame.getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);
            frame.getContentPane().add(buttons, BorderLayout.SOUTH);
            frame.pack();
            frame.setLocationRelativeTo(null);
        }
        frame.setVisible(true);
        frame.toFront();
    }
}
