/*
 * Renders configuration list rows, giving one row, chosen by index, the active icon and a
 * localized suffix, and every other row the inactive icon. A single JLabel is reused for every
 * cell, so each call sets the background, foreground, icon and text again.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * ConfigListCellRenderer
 * 
 */
public class ConfigListCellRenderer extends JLabel implements ListCellRenderer {

    /**
     * Both icons are loaded once, when the class is initialized, and are shared by every renderer
     * instance.
     */
    private static final ImageIcon ICON_ACTIVE_CFG = ResourceManager.getImageByRelativePath("config/icon-active-cfg16.gif");
    private static final ImageIcon ICON_INACTIVE_CFG = ResourceManager.getImageByRelativePath("config/icon-inactive-cfg16.gif");

    /** indeks aktywnej konfiguracji */
    private int activeIndex = -1;
    /** etykieta 'aktywna' */
    private String activeLabelValue = "aktywna";

    public ConfigListCellRenderer() {
        //constructor
        super();
        // The label must be opaque for the per-cell backgrounds to be painted.
        setOpaque(true);
        setVerticalAlignment(CENTER);
        activeLabelValue= ResourceManager.getString(ConfigListCellRenderer.class,"activeLabel.value");
    }

    /* (non-Javadoc)
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            // Unselected rows use white rather than the list's own background.
            setBackground(Color.WHITE);
            setForeground(list.getForeground());
        }

        // With the default of -1 no row matches, because list indices start at 0. Example: with
        // activeIndex 2, row 2 holding Main shows the active icon and the text Main followed by
        // the resource label in brackets.
        if (activeIndex == index) {
            setIcon(ICON_ACTIVE_CFG);
            setText(value.toString() + " [" + activeLabelValue + "]");
        } else {
            setIcon(ICON_INACTIVE_CFG);
            setText(value.toString());
        }
        return this;
    }

    /**
     * @param activeIndex the activeIndex to set
     */
    public void setActiveIndex(int activeIndex) {
        // The new index takes effect the next time cells are painted; the list is not repainted
        // here.
        this.activeIndex = activeIndex;
    }

}
