/*
 * Shows HTML pages in a read-only editor pane inside a scroll pane, and follows activated links by
 * loading their target into the same pane through showPage.
 */
package pl.com.galmelix.szafir.ui;

import java.awt.BorderLayout;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Prosta przeglądarka stron HTML (np. stron pomocy); odnośniki otwierają się w tym samym panelu.
 */
public class BrowserPanel extends JPanel {

    private static final Logger logger = Logger.getLogger(BrowserPanel.class.getName());

    private final JEditorPane editorPane = new JEditorPane();

    public BrowserPanel() {
        super(new BorderLayout());
        editorPane.setEditable(false);
        editorPane.setContentType("text/html");
        editorPane.addHyperlinkListener(new HyperlinkListener() {
            public void hyperlinkUpdate(HyperlinkEvent evt) {
                // Only link clicks (ACTIVATED) that carry a resolvable URL navigate; hover enter
                // and exit events, and links whose URL is null, are ignored.
                if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED && evt.getURL() != null) {
                    showPage(evt.getURL());
                }
            }
        });
        add(new JScrollPane(editorPane), BorderLayout.CENTER);
    }

    /**
     * Pokazuje stronę spod adresu; brak adresu czyści panel.
     */
    public void showPage(URL url) {
        try {
            if (url == null) {
                editorPane.setText("");
            } else {
                editorPane.setPage(url);
            }
        } catch (Exception ex) {
            logger.log(Level.WARNING, "Problem z wyświetleniem strony " + url, ex);
            editorPane.setText("");
        }
    }
}
