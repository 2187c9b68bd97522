/*
 * A Swing panel that shows a paged document inside a scroll pane and keeps the page number, zoom
 * factor and rotation as its view state. The constructor builds one toolbar of buttons. Each
 * button gets its own small listener object, which calls a static package-level accessor here;
 * that accessor reaches a private handler, which changes the state and then calls update. The
 * static checkState flag steers behaviour throughout: at 0 the handlers keep the page at 1 or
 * above, the zoom within 0.1 to 10 and the rotation within 0 to 270, while other values skip those
 * checks. While checkState is 0, refresh does nothing until loadText has set loaded.
 */
package pl.com.galmelix.filehash;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public class DocumentViewer extends FileViewPanel {
	private static final long serialVersionUID = 5955891649336239741L;
	/**
	 * One-based current page; resetPage and loadText set it back to 1, and the backward handlers
	 * keep it at 1 or above while checkState is 0.
	 */
	private int pageNumber;
	/**
	 * Scale factor that starts at 0.8 and is moved in steps of 0.1 by the zoom handlers; loadText
	 * sets it to 1.
	 */
	private float zoom;
	/**
	 * Degrees, changed in 90-degree steps and wrapped so that it stays one of 0, 90, 180 or 270
	 * while checkState is 0.
	 */
	private int rotation;

	/**
	 * Set by loadText; while checkState is 0, refresh only refits once this is true.
	 */
	private boolean loaded;

	/**
	 * Index 0 is the message thrown by setData, 1 is the font family used for toolbar text, and 2
	 * and 3 are the BorderLayout constraints for the scroll pane and the toolbar panel.
	 */
	private static final String[] strings;

	static {
		// Each entry is built by XOR-ing every character with a key chosen from a fixed five-value
		// cycle by its index modulo 5, and the result is interned.
		String[] tmp = new String[4];
		String obfStr;
		String result;
		{ StringBuilder sb = new StringBuilder(); char[] charArray; char dmKey;
		obfStr = ""; charArray = obfStr.toCharArray(); for(int i = 0, len = charArray.length; i < len; i++) { switch(i%5){ case 0: dmKey = '\u0015'; break; case 1: dmKey = '\u005e'; break; case 2: dmKey = '\u0065'; break; case 3: dmKey = '\u0036'; break; default: dmKey = '\u0073'; break; } charArray[i] ^= dmKey; sb.append(charArray[i]); } result = sb.toString().intern(); }; tmp[0] = result;
		{ StringBuilder sb = new StringBuilder(); char[] charArray; char dmKey;
		obfStr = ""; charArray = obfStr.toCharArray(); for(int i = 0, len = charArray.length; i < len; i++) { switch(i%5){ case 0: dmKey = '\u0015'; break; case 1: dmKey = '\u005e'; break; case 2: dmKey = '\u0065'; break; case 3: dmKey = '\u0036'; break; default: dmKey = '\u0073'; break; } charArray[i] ^= dmKey; sb.append(charArray[i]); } result = sb.toString().intern(); }; tmp[1] = result;
		{ StringBuilder sb = new StringBuilder(); char[] charArray; char dmKey;
		obfStr = ""; charArray = obfStr.toCharArray(); for(int i = 0, len = charArray.length; i < len; i++) { switch(i%5){ case 0: dmKey = '\u0015'; break; case 1: dmKey = '\u005e'; break; case 2: dmKey = '\u0065'; break; case 3: dmKey = '\u0036'; break; default: dmKey = '\u0073'; break; } charArray[i] ^= dmKey; sb.append(charArray[i]); } result = sb.toString().intern(); }; tmp[2] = result;
		{ StringBuilder sb = new StringBuilder(); char[] charArray; char dmKey;
		obfStr = ""; charArray = obfStr.toCharArray(); for(int i = 0, len = charArray.length; i < len; i++) { switch(i%5){ case 0: dmKey = '\u0015'; break; case 1: dmKey = '\u005e'; break; case 2: dmKey = '\u0065'; break; case 3: dmKey = '\u0036'; break; default: dmKey = '\u0073'; break; } charArray[i] ^= dmKey; sb.append(charArray[i]); } result = sb.toString().intern(); }; tmp[3] = result;
		strings = tmp;
	}

	private JPanel contentPanel;
	private JLabel topLabel;
	private JTextField bottomZoomField;
	private JTextField bottomPageField;
	private JTextField topZoomField;
	private JToolBar bottomToolBar;
	private JToolBar topToolBar;
	private JPanel bottomPanel;
	private JTextField bottomRotationField;
	private JFormattedTextField topPageField;
	private JLabel topTitleLabel;
	private JScrollPane scrollPane;
	private JPanel topPanel;
	private JButton firstPageButton;
	private JButton previousPageButton;
	private JButton zoomOutButton;
	private JButton zoomInButton;
	private JButton fitWidthButton;
	private JButton fitHeightButton;
	private JButton skipBackButton;
	private JButton skipForwardButton;
	private JButton resetButton;
	private JButton previousButton;
	private JButton nextPageButton;
	private JButton lastPageButton;
	private JButton rotateLeftButton;
	private JButton rotateRightButton;
	private JButton reloadButton;
	private JButton zoomLevelButton;
	private JButton toggleButton;
	private JButton pageFieldButton;
	private JButton searchButton;
	private JButton printButton;

	public DocumentViewer(boolean useToolbars) {
		super(useToolbars);
		this.pageNumber = 1;
		this.zoom = 0.8f;
		this.rotation = 0;
		this.loaded = false;
		this.buildUi();
	}

	/**
	 * Builds the whole component tree once, from the constructor; checkState is copied into a
	 * local at entry, so the whole layout follows that single value.
	 */
	private void buildUi() {
		int initialCheckState = DocumentViewer.checkState;

		setLayout(new BorderLayout());

		contentPanel = new JPanel();
		scrollPane = new JScrollPane();
		// The content panel is the viewport view, so whatever is placed in it scrolls.
		scrollPane.setViewportView(contentPanel);

		// The labelled block lets the preview branch leave right after adding the top panel, which
		// skips the shared add of the bottom panel at the end of the block.
		toolbar: {
			if (initialCheckState == 0) {
				// With preview enabled, a compact top toolbar is built with paging, zoom, fit and
				// ten-page skip buttons; otherwise the fuller bottom toolbar that follows is
				// built, which adds rotation, reload, search and print.
				if (this.isPreviewEnabled()) {
					topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
					topPanel.setBorder(BorderFactory.createEtchedBorder());
					topToolBar = new JToolBar();
					topToolBar.setFloatable(false);
					topToolBar.setRollover(true);
					firstPageButton = new JButton();
					firstPageButton.addActionListener(new FrameActionListener(this));
					topToolBar.add(firstPageButton);
					previousPageButton = new JButton();
					previousPageButton.addActionListener(new PreviousPageListener(this));
					topToolBar.add(previousPageButton);
					zoomOutButton = new JButton();
					zoomOutButton.addActionListener(new ZoomOutListener(this));
					topToolBar.add(zoomOutButton);
					zoomInButton = new JButton();
					zoomInButton.addActionListener(new ZoomInListener(this));
					topToolBar.add(zoomInButton);
					fitWidthButton = new JButton();
					fitWidthButton.addActionListener(new FitWidthListener(this));
					topToolBar.add(fitWidthButton);
					fitHeightButton = new JButton();
					fitHeightButton.addActionListener(new FitHeightListener(this));
					topToolBar.add(fitHeightButton);
					topPageField = new JFormattedTextField();
					topPageField.setEditable(false);
					topPageField.setFont(new Font(DocumentViewer.strings[1], Font.PLAIN, 10));
					// Minimum, preferred and maximum are all pinned to 32x24 because a JToolBar
					// lays out with a box layout, which would otherwise stretch a text field to
					// fill spare width.
					topPageField.setMaximumSize(new Dimension(32, 24));
					topPageField.setMinimumSize(new Dimension(32, 24));
					topPageField.setPreferredSize(new Dimension(32, 24));
					topToolBar.add(topPageField);
					topTitleLabel = new JLabel();
					topTitleLabel.setFont(new Font(DocumentViewer.strings[1], Font.BOLD, 14));
					topTitleLabel.setText("");
					topToolBar.add(topTitleLabel);
					topZoomField = new JTextField();
					topZoomField.setEditable(false);
					topZoomField.setFont(new Font(DocumentViewer.strings[1], Font.PLAIN, 10));
					topZoomField.setMaximumSize(new Dimension(32, 24));
					topZoomField.setMinimumSize(new Dimension(32, 24));
					topZoomField.setPreferredSize(new Dimension(32, 24));
					topToolBar.add(topZoomField);
					skipBackButton = new JButton();
					skipBackButton.addActionListener(new SkipBackListener(this));
					topToolBar.add(skipBackButton);
					skipForwardButton = new JButton();
					skipForwardButton.addActionListener(new SkipForwardListener(this));
					topToolBar.add(skipForwardButton);
					topPanel.add(topToolBar);
					// Both toolbar panels use strings[3], so whichever one is built occupies the
					// same layout region.
					add(topPanel, DocumentViewer.strings[3]);
					break toolbar;
				}
				bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				bottomPanel.setBorder(BorderFactory.createEtchedBorder());
				bottomToolBar = new JToolBar();
				bottomToolBar.setFloatable(false);
				bottomToolBar.setRollover(true);
				resetButton = new JButton();
				resetButton.addActionListener(new ResetPageListener(this));
				bottomToolBar.add(resetButton);
				previousButton = new JButton();
				previousButton.addActionListener(new ClearActionListener(this));
				bottomToolBar.add(previousButton);
				nextPageButton = new JButton();
				nextPageButton.addActionListener(new NextPageListener(this));
				bottomToolBar.add(nextPageButton);
				bottomPageField = new JTextField();
				bottomPageField.setEditable(false);
				bottomPageField.setPreferredSize(new Dimension(52, 20));
				bottomToolBar.add(bottomPageField);
				lastPageButton = new JButton();
				lastPageButton.addActionListener(new LastPageListener(this));
				bottomToolBar.add(lastPageButton);
				rotateLeftButton = new JButton();
				rotateLeftButton.addActionListener(new RotateLeftListener(this));
				bottomToolBar.add(rotateLeftButton);
				rotateRightButton = new JButton();
				rotateRightButton.addActionListener(new RotateRightListener(this));
				bottomToolBar.add(rotateRightButton);
				reloadButton = new JButton();
				reloadButton.addActionListener(new ReloadListener(this));
				bottomToolBar.add(reloadButton);
				bottomRotationField = new JTextField();
				bottomRotationField.setEditable(false);
				bottomRotationField.setPreferredSize(new Dimension(44, 20));
				bottomToolBar.add(bottomRotationField);
				topLabel = new JLabel();
				topLabel.setFont(new Font(DocumentViewer.strings[1], Font.PLAIN, 18));
				topLabel.setText("");
				bottomToolBar.add(topLabel);
				bottomZoomField = new JTextField();
				bottomZoomField.setEditable(false);
				bottomZoomField.setPreferredSize(new Dimension(44, 20));
				bottomToolBar.add(bottomZoomField);
				zoomLevelButton = new JButton();
				zoomLevelButton.addActionListener(new ZoomLevelListener(this));
				bottomToolBar.add(zoomLevelButton);
				toggleButton = new JButton();
				toggleButton.addActionListener(new ToggleListener(this));
				bottomToolBar.add(toggleButton);
				pageFieldButton = new JButton();
				pageFieldButton.addActionListener(new PageFieldListener(this));
				bottomToolBar.add(pageFieldButton);
				searchButton = new JButton();
				searchButton.addActionListener(new SearchListener(this));
				bottomToolBar.add(searchButton);
				printButton = new JButton();
				printButton.addActionListener(new PrintListener(this));
				bottomToolBar.add(printButton);
				bottomPanel.add(bottomToolBar);
			}
			// Reached only when the preview branch did not break out of the block.
			add(bottomPanel, DocumentViewer.strings[3]);
		}
		// A 1x1 grid makes a single child stretch to fill the whole content panel.
		contentPanel.setLayout(new GridLayout(1, 1));
		add(scrollPane, DocumentViewer.strings[2]);
	}

	/**
	 * The *Action wrappers do no work of their own; they add one step between the dispatch*
	 * accessors and the private handlers.
	 */
	private void redrawAction(ActionEvent e) {
		redraw(e);
	}

	private void doNothingAction(ActionEvent e) {
		doNothing(e);
	}

	private void previousPageAction(ActionEvent e) {
		previousPage(e);
	}

	private void resetPageAction(ActionEvent e) {
		resetPage(e);
	}

	private void zoomInAction(ActionEvent e) {
		zoomIn(e);
	}

	private void zoomOutAction(ActionEvent e) {
		zoomOut(e);
	}

	private void fitWidthAction(ActionEvent e) {
		fitWidth(e);
	}

	private void fitHeightAction(ActionEvent e) {
		fitHeight(e);
	}

	private void zoomOut(ActionEvent e) {
		// Snaps the factor to the nearest tenth before stepping down: 0.84 gives round(8.4) = 8,
		// then (80 - 10) / 100 = 0.7; from the initial 0.8 the result is also 0.7.
		zoom = (Math.round(zoom * 10) * 10 - 10) / 100f;
		if (DocumentViewer.checkState != 0) {
			update();
			return;
		}
		// The lower bound applies only when checkState is 0: from 0.1 the step gives (10 - 10) /
		// 100 = 0, which is raised back to 0.1.
		if (zoom < 0.1) {
			zoom = 0.1f;
		}
		update();
	}

	private void zoomIn(ActionEvent e) {
		// Same snapping, one tenth up: 0.8 gives (80 + 10) / 100 = 0.9, and from 10 the step gives
		// 10.1, which the cap below returns to 10.
		zoom = (Math.round(zoom * 10) * 10 + 10) / 100f;
		if (DocumentViewer.checkState != 0) {
			update();
			return;
		}
		if (zoom > 10) {
			zoom = 10f;
		}
		update();
	}

	private void rotateLeft(ActionEvent e) {
		rotation -= 90;
		if (DocumentViewer.checkState != 0) {
			update();
			return;
		}
		// Stepping left from 0 gives -90, which is wrapped to 270 only when checkState is 0.
		if (rotation < 0) {
			rotation += 360;
		}
		update();
	}

	private void rotateRight(ActionEvent e) {
		rotation += 90;
		if (DocumentViewer.checkState != 0) {
			update();
			return;
		}
		// Stepping right from 270 gives 360, which is wrapped to 0; checking for exactly 360 is
		// enough because the value moves in 90-degree steps from 0.
		if (rotation == 360) {
			rotation = 0;
		}
		update();
	}

	private void skipForward(ActionEvent e) {
		// Moves ten pages ahead; in this class only the backward direction is clamped.
		pageNumber += 10;
		update();
	}

	private void skipBackward(ActionEvent e) {
		// With checkState 0, page 1 returns without calling update; otherwise the page drops by
		// ten and the clamp below pulls the result up to 1, e.g. page 5 goes to -5 and then to 1.
		if (DocumentViewer.checkState == 0) {
			if (pageNumber <= 1) {
				return;
			}
			pageNumber -= 10;
		}
		if (pageNumber < 1) {
			pageNumber = 1;
		}
		update();
	}

	private void fitWidth(ActionEvent e) {
		// Component.getSize returns a new Dimension, so shrinking it by 16 pixels per side
		// (400x300 becomes 384x284) leaves the viewport itself unchanged.
		Dimension d = scrollPane.getViewport().getSize();
		d.setSize(d.getWidth() - 16, d.getHeight() - 16);
		update();
	}

	private void fitHeight(ActionEvent e) {
		Dimension d = scrollPane.getViewport().getSize();
		d.setSize(d.getWidth() - 16, d.getHeight() - 16);
		update();
	}

	private void resetPage(ActionEvent e) {
		pageNumber = 1;
		update();
	}

	private void redraw(ActionEvent e) {
		update();
	}

	/**
	 * With checkState 0 the page stops at 1 and returns before update; with any other value the
	 * page is left as it is and only update runs.
	 */
	private void previousPage(ActionEvent e) {
		if (DocumentViewer.checkState == 0) {
			if (pageNumber <= 1) {
				return;
			}
			pageNumber--;
		}
		update();
	}

	private void doNothing(ActionEvent e) {

	}

	/**
	 * The same measure-then-update step as the fit handlers, but it takes no event, so loadText,
	 * refresh and the static accessor can call it.
	 */
	private void fitToViewport() {
		Dimension d = scrollPane.getViewport().getSize();
		d.setSize(d.getWidth() - 16, d.getHeight() - 16);
		update();
	}

	private void update() {
	}

	/**
	 * Clears the content panel and resets the view state; zoom goes to 1 here rather than the
	 * constructor's 0.8.
	 */
	public void loadText(String fileName) throws Exception {
		contentPanel.removeAll();
		pageNumber = 1;
		zoom = 1;
		rotation = 0;
		if (DocumentViewer.checkState == 0 && isPreviewEnabled()) {
			Dimension d = scrollPane.getViewport().getSize();
			// A viewport with no width and no height has not been laid out yet, so fitting waits
			// for a ComponentResizeListener on the scroll pane; loaded is still set so that
			// refresh works later.
			if (d.getWidth() <= 0 && d.getHeight() <= 0) {
				scrollPane.addComponentListener(new ComponentResizeListener(this, null));
				loaded = true;
				return;
			}
			fitToViewport();
		} else {
			// Taken when preview is off or checkState is nonzero: no fitting, only update.
			update();
		}
		loaded = true;
	}

	public void setData(byte[] data, String type) throws Exception {
		// Every call throws, with strings[0] as the message, so byte content cannot be shown
		// through this viewer.
		throw new RuntimeException(DocumentViewer.strings[0]);
	}

	public void clear() {
	}

	public void refresh() {
		// When checkState is nonzero it refits every time, whether or not anything has been
		// loaded.
		if (DocumentViewer.checkState != 0 || loaded) {
			fitToViewport();
		}
	}

	// Control flag; the regular code paths run with 0.
	public static int checkState;

	public void loadFile(File file) throws Exception {

	}

	// Accessors used by the listener classes.
	static void fitViewerToViewport(DocumentViewer viewer) {
		viewer.fitToViewport();
	}

	/**
	 * Hands the live scroll pane to package classes, so changes they make to it show in this
	 * viewer.
	 */
	static JScrollPane getScrollPane(DocumentViewer viewer) {
		return viewer.scrollPane;
	}

	/**
	 * The dispatch* methods go through the private *Action wrappers, while the handle* methods
	 * further down call the same handlers directly.
	 */
	static void dispatchFitHeight(DocumentViewer viewer, ActionEvent e) {
		viewer.fitHeightAction(e);
	}

	static void dispatchFitWidth(DocumentViewer viewer, ActionEvent e) {
		viewer.fitWidthAction(e);
	}

	static void dispatchZoomOut(DocumentViewer viewer, ActionEvent e) {
		viewer.zoomOutAction(e);
	}

	static void dispatchZoomIn(DocumentViewer viewer, ActionEvent e) {
		viewer.zoomInAction(e);
	}

	static void dispatchResetPage(DocumentViewer viewer, ActionEvent e) {
		viewer.resetPageAction(e);
	}

	static void dispatchPreviousPage(DocumentViewer viewer, ActionEvent e) {
		viewer.previousPageAction(e);
	}

	static void dispatchDoNothing(DocumentViewer viewer, ActionEvent e) {
		viewer.doNothingAction(e);
	}

	static void dispatchRedraw(DocumentViewer viewer, ActionEvent e) {
		viewer.redrawAction(e);
	}

	static void handleFitHeight(DocumentViewer viewer, ActionEvent e) {
		viewer.fitHeight(e);
	}

	static void handleFitWidth(DocumentViewer viewer, ActionEvent e) {
		viewer.fitWidth(e);
	}

	static void handleZoomOut(DocumentViewer viewer, ActionEvent e) {
		viewer.zoomOut(e);
	}

	static void handleZoomIn(DocumentViewer viewer, ActionEvent e) {
		viewer.zoomIn(e);
	}

	static void handleResetPage(DocumentViewer viewer, ActionEvent e) {
		viewer.resetPage(e);
	}

	/**
	 * The skip and rotate handlers have no *Action wrapper, so they can only be reached through
	 * handle* methods.
	 */
	static void handleSkipBackward(DocumentViewer viewer, ActionEvent e) {
		viewer.skipBackward(e);
	}

	static void handlePreviousPage(DocumentViewer viewer, ActionEvent e) {
		viewer.previousPage(e);
	}

	static void handleDoNothing(DocumentViewer viewer, ActionEvent e) {
		viewer.doNothing(e);
	}

	static void handleSkipForward(DocumentViewer viewer, ActionEvent e) {
		viewer.skipForward(e);
	}

	static void handleRedraw(DocumentViewer viewer, ActionEvent e) {
		viewer.redraw(e);
	}

	static void handleRotateRight(DocumentViewer viewer, ActionEvent e) {
		viewer.rotateRight(e);
	}

	static void handleRotateLeft(DocumentViewer viewer, ActionEvent e) {
		viewer.rotateLeft(e);
	}

}
