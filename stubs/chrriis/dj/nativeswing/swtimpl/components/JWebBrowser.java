/*
 * Stand-in for chrriis.dj.nativeswing.swtimpl.components.JWebBrowser of DJ Native Swing (a native
 * web browser in a Swing component, not served by any registry): a plain Swing component that
 * shows the page in a JEditorPane (HTML 3.2 and plain text), with a location bar and a status bar
 * ("the bars"), links followed on click and an optional Copy/Select all popup menu. The options
 * (destroyOnFinalization, proxyComponentHierarchy) concern the native peer and change nothing here.
 */
package chrriis.dj.nativeswing.swtimpl.components;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.DefaultEditorKit;

import chrriis.dj.nativeswing.NSOption;

public class JWebBrowser extends JPanel {

    private static final long serialVersionUID = 1L;

    private static final NSOption DESTROY_ON_FINALIZATION = new NSOption("destroyOnFinalization");

    private static final NSOption PROXY_COMPONENT_HIERARCHY = new NSOption("proxyComponentHierarchy");

    private final JEditorPane page = new JEditorPane();
    private final JTextField location = new JTextField();
    private final JLabel status = new JLabel(" ");
    private final JPopupMenu popupMenu = new JPopupMenu();

    public static NSOption destroyOnFinalization() {
        return DESTROY_ON_FINALIZATION;
    }

    public static NSOption proxyComponentHierarchy() {
        return PROXY_COMPONENT_HIERARCHY;
    }

    public JWebBrowser(NSOption... options) {
        super(new BorderLayout());
        page.setEditable(false);
        page.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
                show(e.getURL());
            }
        });
        location.setEditable(false);
        add(location, BorderLayout.NORTH);
        add(new JScrollPane(page), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);
        popupMenu.add(page.getActionMap().get(DefaultEditorKit.copyAction)).setText("Copy");
        popupMenu.add(page.getActionMap().get(DefaultEditorKit.selectAllAction)).setText("Select all");
        setDefaultPopupMenuRegistered(true);
    }

    /** Shows the page at a URL or a file path. */
    public boolean navigate(String resourceLocation) {
        try {
            URL url;
            File file = new File(resourceLocation);
            URI uri = file.exists() ? file.toURI() : new URI(resourceLocation);
            if (!uri.isAbsolute()) {
                uri = file.toURI();
            }
            url = uri.toURL();
            return show(url);
        } catch (Exception e) {
            status.setText(e.getMessage());
            return false;
        }
    }

    private boolean show(URL url) {
        try {
            page.setPage(url);
            location.setText(url.toString());
            status.setText(" ");
            return true;
        } catch (IOException e) {
            status.setText(e.getMessage());
            return false;
        }
    }

    /** Shows the given HTML text. */
    public boolean setHTMLContent(String html) {
        page.setContentType("text/html");
        page.setText(html);
        page.setCaretPosition(0);
        location.setText("");
        return true;
    }

    public void setBarsVisible(boolean visible) {
        location.setVisible(visible);
        status.setVisible(visible);
    }

    public void setStatusBarVisible(boolean visible) {
        status.setVisible(visible);
    }

    public void setDefaultPopupMenuRegistered(boolean registered) {
        page.setComponentPopupMenu(registered ? popupMenu : null);
    }

    /** Drops what the page holds; the browser can be given new content afterwards. */
    public void disposeNativePeer() {
        page.setDocument(page.getEditorKit().createDefaultDocument());
        location.setText("");
    }
}
