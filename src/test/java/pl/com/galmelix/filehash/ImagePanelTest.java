/*
 * Writes a 400×200 PNG and loads it into an ImagePanel laid out at 300×300. It checks that the
 * shown icon is scaled to the viewport width and that one zoom-in widens it by a quarter.
 */
package pl.com.galmelix.filehash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.Icon;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The image viewer shows an image, fits one larger than its view, and zooms. */
class ImagePanelTest {

    @Test
    void opensAnImageFitsItToTheViewAndZooms(@TempDir Path dir) throws Exception {
        File png = dir.resolve("a.png").toFile();
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
        ImagePanel panel = new ImagePanel(false);
        // Size and both layouts come before loadFile so the viewport has a nonzero width when the
        // image is fitted.
        panel.setSize(300, 300);
        panel.doLayout();
        panel.scrollPane.doLayout();
        panel.loadFile(png);

        Icon shown = panel.imageLabel.getIcon();
        assertNotNull(shown);
        assertEquals(panel.scrollPane.getViewport().getWidth(), shown.getIconWidth(), 1);
        panel.zoomInAction(null);
        // One zoom step multiplies the width by 1.25; the delta of 1 absorbs rounding.
        assertEquals(shown.getIconWidth() * 1.25, panel.imageLabel.getIcon().getIconWidth(), 1);
    }
}
