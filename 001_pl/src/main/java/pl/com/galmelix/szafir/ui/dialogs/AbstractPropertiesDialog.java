package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Frame;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import pl.com.galmelix.szafir.config.AppPropertiesManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * <p>
 * Tytuł: AbstractPropertiesDialog.java</p>
 * <p>
 * Opis: Klasa abstrakcyjna uogólniająca dialog</p>
 */
public abstract class AbstractPropertiesDialog extends AbstractDialog implements ComponentListener {
    
    /**
     * Null means getPropertyPrefix() falls back to the class name.
     */
    private String id = null;
    
    protected ConfigManager configManager = ConfigManager.getInstance();
    
    protected AppPropertiesManager appPropManager = AppPropertiesManager.getInstance();

    protected AbstractPropertiesDialog(Frame parent, boolean modal) {
        this(parent, modal, null);
    }

    /**
     * Registers itself for component events, so subclasses only need to override the empty
     * handlers they care about.
     */
    protected AbstractPropertiesDialog(Frame parent, boolean modal, String id) {
        super(parent, modal);
        this.id = id;
        addComponentListener(this);
    }

    /** Invoked when the component's size changes. */
    @Override
    public void componentResized(ComponentEvent evt) {
    }

    /** Invoked when the component's position changes. */
    @Override
    public void componentMoved(ComponentEvent evt) {
    }

    /** Invoked when the component has been made visible. */
    @Override
    public void componentShown(ComponentEvent evt) {
    }

    /** Invoked when the component has been made invisible. */
    @Override
    public void componentHidden(ComponentEvent evt) {
    }
    
    /**
     * With no id, every instance of the same subclass shares one prefix. Passing an id keeps those
     * instances apart.
     */
    protected String getPropertyPrefix() {
        return id != null ? id : getClass().getName();
    }

}
