/*
 * Swing panel that shows a paged document with a scroll pane and one toolbar, and tracks page
 * number, zoom factor and rotation. isPreviewEnabled picks a compact top toolbar or a fuller
 * bottom one with skip and rotate buttons. Both toolbars share the same scroll pane and content
 * panel. Each button gets a small listener object that calls a package-level static dispatch
 * method, which forwards to a private handler. Most handlers change pageNumber, zoom or rotation
 * and then call updateView; loadText resets that state and sets loaded, which refresh checks
 * before fitting to the viewport.
 */
package pl.com.galmelix.digitalsignature.util.viewer;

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

import pl.com.galmelix.filehash.FileViewPanel;

public class PagedViewPanel extends FileViewPanel
{

	/**
	 * Starts on page 1 at zoom 0.8 with no rotation. loaded stays false until loadText runs, so
	 * refresh does nothing before then.
	 */
	public PagedViewPanel(boolean mode)
	{
		super(mode);
		pageNumber = 1;
		zoom = 0.8F;
		rotation = 0;
		loaded = false;
		initComponents();
	}

	/**
	 * Builds the widgets once. Only one toolbar is created, chosen by isPreviewEnabled at this
	 * point, so the fields of the other toolbar stay null for the life of the panel.
	 */
	private void initComponents()
	{
		setLayout(new BorderLayout());
		contentPanel = new JPanel();
		scrollPane = new JScrollPane();
		// contentPanel is the scroll pane's only view. Anything shown in the panel goes into
		// contentPanel, never straight into the scroll pane.
		scrollPane.setViewportView(contentPanel);
		if(isPreviewEnabled())
		{
			topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			topPanel.setBorder(BorderFactory.createEtchedBorder());
			topToolBar = new JToolBar();
			topToolBar.setFloatable(false);
			topToolBar.setRollover(true);
			topFitButton = new JButton();
			topFitButton.addActionListener(new ImageViewFirstActionListener(this));
			topToolBar.add(topFitButton);
			topFitViewportButton = new JButton();
			topFitViewportButton.addActionListener(new ImageViewSecondActionListener(this));
			topToolBar.add(topFitViewportButton);
			zoomOutButton = new JButton();
			zoomOutButton.addActionListener(new ZoomOutListener(this));
			topToolBar.add(zoomOutButton);
			zoomInButton = new JButton();
			zoomInButton.addActionListener(new ZoomInListener(this));
			topToolBar.add(zoomInButton);
			topFirstButton = new JButton();
			topFirstButton.addActionListener(new TopFirstPageListener(this));
			topToolBar.add(topFirstButton);
			topPreviousButton = new JButton();
			topPreviousButton.addActionListener(new ViewPanelPreviousPageActionListener(this));
			topToolBar.add(topPreviousButton);
			pageField = new JFormattedTextField();
			pageField.setEditable(false);
			pageField.setFont(new Font(strings[3], Font.PLAIN, 10));
			// Minimum, preferred and maximum are all set to 32x24 so the toolbar can neither
			// stretch nor squeeze the page field.
			pageField.setMaximumSize(new Dimension(32, 24));
			pageField.setMinimumSize(new Dimension(32, 24));
			pageField.setPreferredSize(new Dimension(32, 24));
			topToolBar.add(pageField);
			topPageSeparatorLabel = new JLabel();
			topPageSeparatorLabel.setFont(new Font(strings[3], Font.BOLD, 14));
			topPageSeparatorLabel.setText("");
			topToolBar.add(topPageSeparatorLabel);
			topPageCountField = new JTextField();
			topPageCountField.setEditable(false);
			topPageCountField.setFont(new Font(strings[3], Font.PLAIN, 10));
			topPageCountField.setMaximumSize(new Dimension(32, 24));
			topPageCountField.setMinimumSize(new Dimension(32, 24));
			topPageCountField.setPreferredSize(new Dimension(32, 24));
			topToolBar.add(topPageCountField);
			topNextButton = new JButton();
			topNextButton.addActionListener(new TopNextPageListener(this));
			topToolBar.add(topNextButton);
			topLastButton = new JButton();
			// The top last-page button is wired to the refresh listener, so a click goes through
			// dispatchOnRefresh to refresh(ActionEvent).
			topLastButton.addActionListener(new ViewPanelRefreshActionListener(this));
			topToolBar.add(topLastButton);
			topPanel.add(topToolBar);
			// strings[1] is the BorderLayout constraint for the toolbar strip, and strings[2] is
			// the one for the scroll pane.
			add(topPanel, strings[1]);
		} else
		{
			bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			bottomPanel.setBorder(BorderFactory.createEtchedBorder());
			bottomToolBar = new JToolBar();
			bottomToolBar.setFloatable(false);
			bottomToolBar.setRollover(true);
			fitPageButton = new JButton();
			fitPageButton.addActionListener(new ImageViewActionBridgeOne(this));
			bottomToolBar.add(fitPageButton);
			fitButton = new JButton();
			fitButton.addActionListener(new ImageViewActionBridgeTwo(this));
			bottomToolBar.add(fitButton);
			bottomZoomOutButton = new JButton();
			bottomZoomOutButton.addActionListener(new ImageViewActionBridgeThree(this));
			bottomToolBar.add(bottomZoomOutButton);
			zoomField = new JTextField();
			zoomField.setEditable(false);
			// Only the preferred size is set here, unlike the top toolbar's fields, so the toolbar
			// layout may still resize this field.
			zoomField.setPreferredSize(new Dimension(52, 20));
			bottomToolBar.add(zoomField);
			bottomZoomInButton = new JButton();
			bottomZoomInButton.addActionListener(new ImageViewActionBridgeFour(this));
			bottomToolBar.add(bottomZoomInButton);
			firstPageButton = new JButton();
			firstPageButton.addActionListener(new ImageViewActionBridgeFive(this));
			bottomToolBar.add(firstPageButton);
			skipBackwardButton = new JButton();
			skipBackwardButton.addActionListener(new SkipBackwardListener(this));
			bottomToolBar.add(skipBackwardButton);
			previousPageButton = new JButton();
			previousPageButton.addActionListener(new PagedViewPreviousBridge(this));
			bottomToolBar.add(previousPageButton);
			currentPageField = new JTextField();
			currentPageField.setEditable(false);
			currentPageField.setPreferredSize(new Dimension(44, 20));
			bottomToolBar.add(currentPageField);
			pageSeparatorLabel = new JLabel();
			pageSeparatorLabel.setFont(new Font(strings[3], Font.PLAIN, 18));
			pageSeparatorLabel.setText("");
			bottomToolBar.add(pageSeparatorLabel);
			pageCountField = new JTextField();
			pageCountField.setEditable(false);
			pageCountField.setPreferredSize(new Dimension(44, 20));
			bottomToolBar.add(pageCountField);
			nextPageButton = new JButton();
			nextPageButton.addActionListener(new PagedViewIgnoreBridge(this));
			bottomToolBar.add(nextPageButton);
			skipForwardButton = new JButton();
			skipForwardButton.addActionListener(new SkipForwardListener(this));
			bottomToolBar.add(skipForwardButton);
			lastPageButton = new JButton();
			lastPageButton.addActionListener(new PagedViewRefreshBridge(this));
			bottomToolBar.add(lastPageButton);
			rotateRightButton = new JButton();
			rotateRightButton.addActionListener(new PagedViewRotateRightBridge(this));
			bottomToolBar.add(rotateRightButton);
			rotateLeftButton = new JButton();
			rotateLeftButton.addActionListener(new RotateLeftListener(this));
			bottomToolBar.add(rotateLeftButton);
			bottomPanel.add(bottomToolBar);
			add(bottomPanel, strings[1]);
		}
		// A 1x1 grid makes a single child fill all of contentPanel.
		contentPanel.setLayout(new GridLayout(1, 1));
		add(scrollPane, strings[2]);
	}

	/**
	 * Always throws a RuntimeException with strings[0] as its message, so this panel cannot be
	 * given bytes this way.
	 */
	@Override
	public void setData(byte data[], String type)
	 throws Exception
	{
		throw new RuntimeException(strings[0]);
	}

	@Override
	public void loadText(String fileName)
	 throws Exception
	{
		// Zoom resets to 1.0 here, not to the constructor's 0.8.
		contentPanel.removeAll();
		pageNumber = 1;
		zoom = 1.0F;
		rotation = 0;
		if(isPreviewEnabled())
		{
			Dimension dimension = scrollPane.getViewport().getSize();
			// The fit is deferred only when both width and height are zero or less. A viewport
			// sized on either axis goes straight to fitViewport.
			if(dimension.getWidth() <= 0.0D && dimension.getHeight() <= 0.0D)
			{
				// viewport has no size yet; fit once the scroll pane gets laid out
				scrollPane.addComponentListener(new ScrollPaneResizeListener(this, null));
				// loaded is set on the deferred path as well, so later refresh calls still fit.
				loaded = true;
				return;
			}
			fitViewport();
		} else
		{
			updateView();
		}
		loaded = true;
	}

	@Override
	public void loadFile(File file)
	 throws Exception
	{
	}

	/**
	 * Has no effect until loadText has set loaded.
	 */
	@Override
	public void refresh()
	{
		if(loaded)
			fitViewport();
	}

	@Override
	public void clear()
	{
	}

	private void updateView()
	{
	}

	/**
	 * Takes a 16-pixel margin off each axis, so an 800x600 viewport gives 784x584. getSize returns
	 * a new Dimension, so the viewport itself is not resized.
	 */
	private void fitViewport()
	{
		Dimension dimension = scrollPane.getViewport().getSize();
		dimension.setSize(dimension.getWidth() - 16D, dimension.getHeight() - 16D);
		updateView();
	}

	private void ignore(ActionEvent actionevent)
	{
	}

	/**
	 * Page 1 is the floor, and at page 1 nothing changes, not even a view update.
	 */
	private void previousPage(ActionEvent actionevent)
	{
		if(pageNumber <= 1)
		{
			return;
		} else
		{
			pageNumber--;
			updateView();
			return;
		}
	}

	private void refresh(ActionEvent actionevent)
	{
		updateView();
	}

	private void firstPage(ActionEvent actionevent)
	{
		pageNumber = 1;
		updateView();
	}

	/**
	 * Uses the same 16-pixel margin arithmetic as fitViewport and fitToViewport.
	 */
	private void fitToPage(ActionEvent actionevent)
	{
		Dimension dimension = scrollPane.getViewport().getSize();
		dimension.setSize(dimension.getWidth() - 16D, dimension.getHeight() - 16D);
		updateView();
	}

	private void fitToViewport(ActionEvent actionevent)
	{
		Dimension dimension = scrollPane.getViewport().getSize();
		dimension.setSize(dimension.getWidth() - 16D, dimension.getHeight() - 16D);
		updateView();
	}

	/**
	 * Steps back ten pages, clamped at 1. From page 15 it goes to 5. From page 5 it goes to -5 and
	 * is clamped to 1. At page 1 it returns without an update.
	 */
	private void skipBackward(ActionEvent actionevent)
	{
		if(pageNumber <= 1)
			return;
		pageNumber -= 10;
		if(pageNumber < 1)
			pageNumber = 1;
		updateView();
	}

	/**
	 * Adds ten to pageNumber, then calls updateView.
	 */
	private void skipForward(ActionEvent actionevent)
	{
		pageNumber += 10;
		updateView();
	}

	/**
	 * Keeps rotation at one of 0, 90, 180 or 270. From 270 the sum 360 wraps to 0.
	 */
	private void rotateRight(ActionEvent actionevent)
	{
		rotation += 90;
		if(rotation == 360)
			rotation = 0;
		updateView();
	}

	/**
	 * From 0 the result -90 becomes 270, which keeps the same four values as rotateRight.
	 */
	private void rotateLeft(ActionEvent actionevent)
	{
		rotation -= 90;
		if(rotation < 0)
			rotation += 360;
		updateView();
	}

	private void zoomIn(ActionEvent actionevent)
	{
		// zoom is rounded to tenths before the step. 0.8 gives round(8.0)=8, then 8*10+10=90, then
		// 90/100=0.9. 0.84 also gives 0.9 because round(8.4)=8.
		zoom = (Math.round(zoom * 10F) * 10F + 10F) / 100F;
		// Caps zoom at 10.
		if(zoom > 10F)
			zoom = 10F;
		updateView();
	}

	private void zoomOut(ActionEvent actionevent)
	{
		// With the same rounding, 0.8 gives (80-10)/100=0.7, and 0.1 gives 0.0, which is raised
		// back to 0.1.
		zoom = (Math.round(zoom * 10F) * 10F - 10F) / 100F;
		if(zoom < 0.10000000000000001D)
			zoom = 0.1F;
		updateView();
	}

	/**
	 * Each onX method is the step the listener classes reach through dispatchOnX, and it only
	 * forwards to the matching handler.
	 */
	private void onFitPage(ActionEvent actionevent)
	{
		fitToPage(actionevent);
	}

	private void onFitViewport(ActionEvent actionevent)
	{
		fitToViewport(actionevent);
	}

	private void onZoomOut(ActionEvent actionevent)
	{
		zoomOut(actionevent);
	}

	private void onZoomIn(ActionEvent actionevent)
	{
		zoomIn(actionevent);
	}

	private void onFirstPage(ActionEvent actionevent)
	{
		firstPage(actionevent);
	}

	private void onPreviousPage(ActionEvent actionevent)
	{
		previousPage(actionevent);
	}

	private void onIgnore(ActionEvent actionevent)
	{
		ignore(actionevent);
	}

	private void onRefresh(ActionEvent actionevent)
	{
		refresh(actionevent);
	}

	/**
	 * The static methods have package access. Listener classes in this package cannot see the
	 * private members, so they reach the private handlers and the scroll pane through these
	 * methods.
	 */
	static void dispatchFitViewport(PagedViewPanel pagedviewpanel)
	{
		pagedviewpanel.fitViewport();
	}

	/**
	 * Hands out the panel's own scroll pane, the same one every fit calculation measures.
	 */
	static JScrollPane getScrollPane(PagedViewPanel pagedviewpanel)
	{
		return pagedviewpanel.scrollPane;
	}

	static void dispatchOnFitPage(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.onFitPage(actionevent);
	}

	static void dispatchOnFitViewport(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.onFitViewport(actionevent);
	}

	static void dispatchOnZoomOut(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.onZoomOut(actionevent);
	}

	static void dispatchOnZoomIn(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.onZoomIn(actionevent);
	}

	static void dispatchOnFirstPage(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.onFirstPage(actionevent);
	}

	static void dispatchOnPreviousPage(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.onPreviousPage(actionevent);
	}

	static void dispatchOnIgnore(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.onIgnore(actionevent);
	}

	static void dispatchOnRefresh(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.onRefresh(actionevent);
	}

	static void dispatchFitToPage(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.fitToPage(actionevent);
	}

	static void dispatchFitToViewport(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.fitToViewport(actionevent);
	}

	static void dispatchZoomOut(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.zoomOut(actionevent);
	}

	static void dispatchZoomIn(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.zoomIn(actionevent);
	}

	static void dispatchFirstPage(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.firstPage(actionevent);
	}

	static void dispatchSkipBackward(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.skipBackward(actionevent);
	}

	static void dispatchPreviousPage(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.previousPage(actionevent);
	}

	static void dispatchIgnore(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.ignore(actionevent);
	}

	static void dispatchSkipForward(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.skipForward(actionevent);
	}

	static void dispatchRefresh(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.refresh(actionevent);
	}

	static void dispatchRotateRight(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.rotateRight(actionevent);
	}

	static void dispatchRotateLeft(PagedViewPanel pagedviewpanel, ActionEvent actionevent)
	{
		pagedviewpanel.rotateLeft(actionevent);
	}

	// XOR-decodes an obfuscated string constant with a five-value repeating key
	private static String decode(String s)
	{
		char ac[] = s.toCharArray();
		int i = 0;
		if(ac.length > 0) do
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 103;
				break;

			case 1:
				key = 109;
				break;

			case 2:
				key = 43;
				break;

			case 3:
				key = 66;
				break;

			default:
				key = 47;
				break;
			}
			// Picks the key by position modulo 5, so the seventh char (index 6) uses the case 1
			// key.
			ac[i] = (char)(ac[i] ^ key);
			i++;
		} while(i < ac.length);
		// Interning makes equal results share one String instance.
		return (new String(ac)).intern();
	}

	private static final long serialVersionUID = 5955891649336239741L;
	/**
	 * One-based page index. firstPage, previousPage and skipBackward never set it below 1.
	 */
	private int pageNumber;
	/**
	 * Scale factor, kept between 0.1 and 10 by zoomIn and zoomOut.
	 */
	private float zoom;
	/**
	 * Rotation in degrees, always 0, 90, 180 or 270 after any rotate handler.
	 */
	private int rotation;
	/**
	 * True once loadText has run. refresh checks it before fitting.
	 */
	private boolean loaded;
	private javax.swing.JButton previousPageButton;
	private javax.swing.JButton topPreviousButton;
	private javax.swing.JButton lastPageButton;
	private javax.swing.JButton topLastButton;
	private javax.swing.JButton skipBackwardButton;
	private javax.swing.JButton skipForwardButton;
	private javax.swing.JButton nextPageButton;
	private javax.swing.JButton topNextButton;
	private javax.swing.JLabel pageSeparatorLabel;
	private javax.swing.JLabel topPageSeparatorLabel;
	private javax.swing.JToolBar bottomToolBar;
	private javax.swing.JToolBar topToolBar;
	private javax.swing.JPanel bottomPanel;
	private javax.swing.JTextField pageCountField;
	private javax.swing.JTextField topPageCountField;
	private javax.swing.JTextField currentPageField;
	private javax.swing.JFormattedTextField pageField;
	private javax.swing.JTextField zoomField;
	private javax.swing.JButton rotateLeftButton;
	private javax.swing.JButton rotateRightButton;
	private javax.swing.JButton fitPageButton;
	private javax.swing.JButton topFitButton;
	private javax.swing.JButton fitButton;
	private javax.swing.JButton topFitViewportButton;
	private javax.swing.JScrollPane scrollPane;
	private javax.swing.JPanel topPanel;
	private javax.swing.JButton firstPageButton;
	private javax.swing.JButton topFirstButton;
	private javax.swing.JPanel contentPanel;
	private javax.swing.JButton bottomZoomInButton;
	private javax.swing.JButton zoomInButton;
	private javax.swing.JButton bottomZoomOutButton;
	private javax.swing.JButton zoomOutButton;
	/**
	 * Index 0 is the setData message, 1 and 2 are layout constraints, and 3 is the font family
	 * name used by the toolbar fields.
	 */
	private static final String strings[];

	/**
	 * Fills the table once when the class loads, before any constructor can read strings[3].
	 */
	static
	{
		String as[] = new String[4];
		as[0] = decode("");
		as[1] = decode("");
		as[2] = decode("");
		as[3] = decode("");
		strings = as;
	}
}
