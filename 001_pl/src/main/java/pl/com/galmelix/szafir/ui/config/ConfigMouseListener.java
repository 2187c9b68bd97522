/*
 * Drives the option buttons of the profile-editing dialog. When a ConfigButton from the shared
 * ButtonGroup fires, the header label and icon take the button's title and icon, and the content
 * panel is swapped for a new config panel chosen by the button's name. Before each swap, the panel
 * being replaced runs components2params. Mouse motion sets the background of the component under
 * the cursor. components2params and restoreDefaults forward to the panel shown at that moment and
 * do nothing before the first button action.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import pl.com.galmelix.szafir.config.Profile;

/**
 * Listener dla panalu edycji profilu.
 */
public class ConfigMouseListener implements 
    MouseListener,
    MouseMotionListener,
    ChangeListener, ActionListener {

	/** Grupa przyciskow */
    private ButtonGroup buttonGroup = null;

    /** Aktualna ikona statusu */
    private JLabel currentOptionIcon = null;

    /** Etykieta z aktualna opcja */
    private JLabel currentOptionLabel = null;

    /** Panel z zawartoscia */
    private JPanel contentPanel = null;

    /** Edytowany profil */
    private Profile profile = null;

    /** Profil domyslny (ustawienia fabryczne) */
    private Profile defaultProfile = null;

    /** Aktualny panel konfiguracyjny */
    private AbstractConfigPanel currentConfigPanel = null;
    
    /** Konstruktor */
    public ConfigMouseListener(ButtonGroup buttonGroup, JLabel buttonIcon, JLabel currentOptionLabel, JPanel contentPanel, Profile profile, Profile defaultProfile)
    {
        // Only the two labels are checked for null later; buttonGroup and contentPanel are used
        // without checks.
        this.buttonGroup = buttonGroup;
        this.currentOptionIcon = buttonIcon;
        this.currentOptionLabel = currentOptionLabel;
        this.contentPanel = contentPanel;
        this.profile = profile;
        this.defaultProfile = defaultProfile;
    }

    /** Up date buttons */
    public void updateButtons() {
        // Replays the action of the selected button with an ActionEvent of id 0 and a null
        // command, so the header and content show that option; ButtonGroup allows at most one
        // selected button, and with none selected nothing happens.
        Enumeration en = buttonGroup.getElements();
        while (en.hasMoreElements()) {
            AbstractButton button = (AbstractButton) en.nextElement();
            if (button.isSelected()) {
                setButtonLayout(button);
                ActionEvent event = new ActionEvent(button, 0, null);
                this.actionPerformed(event);
                break;
            }
        }
    }

    /** Obsluga ruchu myszy nad komponentem */
    public void mouseMoved(MouseEvent evt)
    {
        // Each motion event sets the background of the component under the cursor to
        // ConfigDialog.COLOR_2.
        evt.getComponent().setBackground(ConfigDialog.COLOR_2);
    }

    /** Obsluga wyjscia myszy z panelu */
    public void mouseExited(MouseEvent evt)
    {
    	// Assumes the listener is registered only on buttons; any other component would throw
    	// ClassCastException here.
    	AbstractButton button = (AbstractButton)evt.getComponent();
        setButtonLayout(button);
    }

    /** Obsluga zmiany stanu */
    public void stateChanged(ChangeEvent evt)
    {
        // On any state change, every button in the group is passed to setButtonLayout.
        Enumeration en = buttonGroup.getElements();
        while(en.hasMoreElements()) {
            AbstractButton Button = (AbstractButton)en.nextElement();
            setButtonLayout(Button);
        }
    }

    /** Obsluga akcji sluzacych do obslugi przyciskow */
    public void actionPerformed(ActionEvent evt)
    {
    	// The event source must be a ConfigButton, including the group element that updateButtons
    	// passes in.
    	ConfigButton button = (ConfigButton) evt.getSource();
        if (currentOptionLabel != null) {
            currentOptionLabel.setText(" " + button.getTitle());
        }
        if (currentOptionIcon != null) {
            currentOptionIcon.setIcon(button.getExtraIcon());
        }
        // The button's component name selects which config panel is built.
        showContentPanel(button.getName());
    }


    /** Nie uzywane - polimorfizm */
	public void mouseClicked(MouseEvent e)
	{
	}


    /** Nie uzywane - polimorfizm */
	public void mousePressed(MouseEvent e)
	{
	}

    /** Nie uzywane - polimorfizm */
	public void mouseReleased(MouseEvent e)
	{
	}


    /** Nie uzywane - polimorfizm */
	public void mouseEntered(MouseEvent e)
	{
	}

    /** Nie uzywane - polimorfizm */
	public void mouseDragged(MouseEvent e)
	{
	}

    /** Ustalenie ukladu przycisku (obecnie nic nie zmienia) */
    private void setButtonLayout(AbstractButton button)
    {
    }
    
    /** Czynnosci zwiazane z aktualizacja zawartosci pola kontenera z zawartoscia */
    private void showContentPanel(String name)
    {
        // Lets the outgoing panel run components2params before it is dropped, so values entered
        // there are not lost when switching options.
        if (currentConfigPanel != null) {
            currentConfigPanel.components2params();
        }
        // Each switch builds a new panel from profile and defaultProfile, so it shows the profile
        // values current at that moment.
        if ("signature".equals(name)) {
            currentConfigPanel = new SignaturePanel(profile, defaultProfile);
        } else if ("verification".equals(name)) {
            currentConfigPanel = new VerificationPanel(profile, defaultProfile);
        } else if ("timeStamping".equals(name)) {
            currentConfigPanel = new TimeStampingPanel(profile, defaultProfile);
        } else if ("netParams".equals(name)) {
            currentConfigPanel = new NetParamsPanel(profile, defaultProfile);
        } else if ("eArchiwum".equals(name)) {
            currentConfigPanel = new EArchiwumPanel(profile, defaultProfile);
        } else if ("techComponent".equals(name)) {
            currentConfigPanel = new TechComponentPanel(profile, defaultProfile);
        } else if ("encryption".equals(name)) {
            currentConfigPanel = new EncryptionPanel(profile, defaultProfile);
        } else {
            // An unknown name throws before contentPanel is touched; currentConfigPanel still
            // refers to the old panel.
            throw new RuntimeException();
        }
        // removeAll empties the container so only the new panel is shown; updateUI then refreshes
        // its look.
        contentPanel.removeAll();
        contentPanel.add(currentConfigPanel);
        contentPanel.updateUI();
    }

    /** Sprawdza komponenty i ewentualnie ustawia parametry */
    public void components2params() {
        // Only the panel currently shown is asked to write its values back; panels left earlier
        // already did so when they were replaced.
        if (this.currentConfigPanel != null) {
            this.currentConfigPanel.components2params();
        }
    }

    /**
     * Overwrite current profile with implicit default.
     */
    public void restoreDefaults() {
        // Only the panel currently shown restores its defaults; settings of the other options stay
        // unchanged.
        if (this.currentConfigPanel != null) {
            this.currentConfigPanel.restoreDefaults();
        }
    }
}
