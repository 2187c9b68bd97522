/*
 * Shows one image in a scroll pane, with zoom in, zoom out and fit buttons above it. Every load
 * ends in show, which resets zoom to 1 and then does one of three things: fits an image too large
 * for the viewport, shows a smaller one at natural size, or waits for a resize listener while the
 * viewport has no size yet. Zoom changes then rescale the kept original through showZoomed.
 */
package pl.com.galmelix.filehash;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

/**
 * Podgląd obrazu (formaty czytane przez {@link ImageIcon}: png, jpg, gif, bmp) z powiększaniem,
 * pomniejszaniem i dopasowaniem do widoku. Obraz większy od widoku jest od razu dopasowany.
 */
public class ImagePanel extends FileViewPanel {
	private static final long serialVersionUID = 1L;

	JScrollPane scrollPane;
	ImageIcon imageIcon;
	JLabel imageLabel;
	/**
	 * Scale against the original image; 1 is natural size.
	 */
	private double zoom = 1;

	public ImagePanel(boolean enabled) {
		super(enabled);
		setLayout(new BorderLayout());
		imageLabel = new JLabel();
		imageLabel.setHorizontalAlignment(SwingConstants.CENTER);
		scrollPane = new JScrollPane(imageLabel);
		add(scrollPane, BorderLayout.CENTER);
		JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JButton zoomIn = new JButton("+");
		zoomIn.addActionListener(new ImageZoomInListener(this));
		toolbar.add(zoomIn);
		JButton zoomOut = new JButton("-");
		zoomOut.addActionListener(new ImageZoomOutListener(this));
		toolbar.add(zoomOut);
		JButton fit = new JButton("[ ]");
		fit.addActionListener(new PanelActionListener(this));
		toolbar.add(fit);
		add(toolbar, BorderLayout.NORTH);
	}

	/** Pokazuje obraz z pliku o podanej nazwie. */
	@Override
	public void loadText(String fileName) throws Exception {
		show(new ImageIcon(fileName));
	}

	@Override
	public void setData(byte[] data, String name) throws Exception {
		show(new ImageIcon(data));
	}

	@Override
	public void loadFile(File file) throws Exception {
		loadText(file.getPath());
	}

	@Override
	public void clear() {
		// zoom is left as it is; with no icon, refresh and the zoom buttons change nothing on
		// screen.
		imageIcon = null;
		imageLabel.setIcon(null);
	}

	@Override
	public void refresh() {
		showZoomed();
	}

	private void show(ImageIcon icon) {
		imageIcon = icon;
		zoom = 1;
		Dimension size = scrollPane.getViewport().getSize();
		// The deferral needs both sides to be zero or less; a viewport with only one zero side
		// falls through to the size check.
		if (size.getWidth() <= 0 && size.getHeight() <= 0) {
			// widok nie ma jeszcze rozmiaru: obraz pokaże pierwsza zmiana rozmiaru
			scrollPane.addComponentListener(new ImageResizeListener(this));
		} else if (icon.getIconWidth() > size.getWidth() || icon.getIconHeight() > size.getHeight()) {
			// Example: an 800x400 image in a 400x300 viewport gives zoom min(0.5, 0.75) = 0.5 and
			// is shown at 400x200.
			fitToWindowAction(null);
		} else {
			imageLabel.setIcon(icon);
		}
	}

	private void showZoomed() {
		// A failed ImageIcon load reports a width of -1, so it is skipped here.
		if (imageIcon == null || imageIcon.getIconWidth() <= 0) {
			return;
		}
		// Each side is kept at least 1 pixel, since getScaledInstance rejects a zero size; for
		// example, a 3-pixel side at zoom 0.2 would truncate to 0.
		int width = Math.max(1, (int) (imageIcon.getIconWidth() * zoom));
		int height = Math.max(1, (int) (imageIcon.getIconHeight() * zoom));
		imageLabel.setIcon(new ImageIcon(imageIcon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH)));
		imageLabel.revalidate();
	}

	void zoomInAction(ActionEvent e) {
		// Steps go by 1.25: 1, 1.25, 1.5625. Zooming out divides by the same factor, so zooming in
		// then out returns to about the previous scale.
		zoom *= 1.25;
		showZoomed();
	}

	void zoomOutAction(ActionEvent e) {
		zoom /= 1.25;
		showZoomed();
	}

	void fitToWindowAction(ActionEvent e) {
		if (imageIcon == null || imageIcon.getIconWidth() <= 0 || imageIcon.getIconHeight() <= 0) {
			return;
		}
		Dimension size = scrollPane.getViewport().getSize();
		zoom = Math.min(size.getWidth() / imageIcon.getIconWidth(), size.getHeight() / imageIcon.getIconHeight());
		showZoomed();
	}

	static void dispatchAction(ImagePanel panel, ActionEvent e) {
		panel.fitToWindowAction(e);
	}
}
