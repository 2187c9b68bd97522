package pl.com.galmelix.digitalsignature.util.pdfview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.com.galmelix.crypto.common.utils.ImageUtil;
import pl.com.galmelix.crypto.common.utils.SignatureSettings;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.library.gui.viewer.SignatureControl;
import pl.com.galmelix.crypto.library.gui.listener.SignatureAreaListener;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.digitalsignature.util.StateFlag;
import pl.com.galmelix.digitalsignature.util.SignaturePdfViewer;
import pl.com.galmelix.filehash.FileViewPanel;

public class PdfPageViewer extends FileViewPanel implements SignatureControl {

	private static final long serialVersionUID = 5955891649336239741L;

	private SignatureAreaListener listener = null;
	private SignaturePdfViewer document = new SignaturePdfViewer();
	private int pageNumber = 1;
	private JTextField bottomPageNumberField;
	private float zoom = 1;
	private int rotation = 0;
	private boolean documentOpened = false;
	private JTextField bottomPageField;
	private JButton firstPageButton;
	private JButton previousPageButton;
	private JButton nextPageButton;
	private JButton signButton;
	private JLabel signStatusLabel;
	private JButton zoomInButton;
	private JButton zoomOutButton;
	private JButton lastPageButton;
	private JLabel topPageCountLabel;
	private JLabel bottomPageCountLabel;
	private JFormattedTextField pageSpinnerField;
	private JButton resetButton;
	private JTextField topPageField;
	private JButton zoomLevelButton;
	private JButton rotateLeftButton;
	private JButton rotateRightButton;
	private JPanel pageView;
	private JButton saveButton;
	private JButton fitHeightButton;
	private JButton fitWidthButton;
	private JScrollPane scrollPane;
	private JPanel topPanel;
	private JToolBar topToolBar;
	private JToolBar bottomToolBar;
	private JPanel bottomPanel;
	private JButton zoomResetButton;
	private JButton zoomFitButton;
	private JButton zoomCustomButton;
	private JButton zoomPresetButton;
	private JTextField bottomZoomField;
	private JButton skipForwardButton;
	private JButton skipBackButton;
	private JButton printButton;

	private static String[] cachedStrings;
	private static final String[] labelStrings;

	// the labels are stored XOR-encoded in two blocks; each entry is prefixed with its length
	static {
		String[] decoded = new String[38];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setCachedStrings(null);
		char chunkLength = '\u0003';
		int position = -1;
		int key = 107;
		boolean lastBlock = false;
		while (dataLength > 0) {
			position++;
			String chunk = data.substring(position, position + chunkLength);
			decoded[count++] = decode(chunk, key);
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			data = "";
			dataLength = "".length();
			chunkLength = '?';
			position = -1;
			key = 26;
			lastBlock = true;
		}
		labelStrings = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
			case 0:
				mask = 14;
				break;
			case 1:
				mask = 72;
				break;
			case 2:
				mask = 118;
				break;
			case 3:
				mask = 22;
				break;
			case 4:
				mask = 119;
				break;
			case 5:
				mask = 80;
				break;
			default:
				mask = 53;
				break;
			}
			chars[i] = (char) (chars[i] ^ (key ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}

	/**
	 * @return the listener
	 */
	public SignatureAreaListener getListener() {
		return listener;
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(SignatureAreaListener listener) {
		this.listener = listener;
		document.setListener(listener);
	}

	/**
	 * set the key provider used by the document
	 * 
	 * @param keyProvider
	 *            - key provider passed to the document
	 */
	public void setKeyProvider(SignatureSettings keyProvider) {
		document.setSigner(keyProvider);
	}

	/**
	 * create the viewer and build its layout
	 * 
	 * @param isPreview
	 *            - flag passed to the base viewer
	 */
	public PdfPageViewer(boolean isPreview) {
		super(isPreview);
		buildLayout();
	}

	private void buildLayout() {
		PdfPageViewer _parent_ = this;

		_parent_.setLayout(new BorderLayout());
		pageView = new PageViewPanel(this);
		scrollPane = new JScrollPane();
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setViewportView(pageView);
		
		if (!FileViewPanel.locked && _parent_.isPreviewEnabled()) {
			
			topPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
			topPanel.setBorder(BorderFactory.createEtchedBorder());
			topToolBar = new JToolBar();
			topToolBar.setFloatable(false);
			topToolBar.setRollover(true);
			
			lastPageButton = new JButton();
			lastPageButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[10])));
			lastPageButton.addActionListener(new LastPageListener(this));
			topToolBar.add(lastPageButton);
			
			previousPageButton = new JButton();
			previousPageButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[4])));
			previousPageButton.addActionListener(new PreviousPageListener(this));
			topToolBar.add(previousPageButton);
			
			nextPageButton = new JButton();
			nextPageButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[8])));
			nextPageButton.addActionListener(new NextPageListener(this));
			topToolBar.add(nextPageButton);
			
			firstPageButton = new JButton();
			firstPageButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[11])));
			firstPageButton.addActionListener(new FirstPageListener(this));
			topToolBar.add(firstPageButton);
			
			skipBackButton = new JButton();
			skipBackButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[18])));
			skipBackButton.addActionListener(new SkipBackListener(this));
			topToolBar.add(skipBackButton);
			
			skipForwardButton = new JButton();
			skipForwardButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[17])));
			skipForwardButton.addActionListener(new SkipForwardListener(this));
			topToolBar.add(skipForwardButton);
			
			pageSpinnerField = new JFormattedTextField();
			pageSpinnerField.setEditable(false);
			pageSpinnerField.setFont(new Font(labelStrings[27], Font.PLAIN, 10));
			pageSpinnerField.setMaximumSize(new Dimension(32, 24));
			pageSpinnerField.setMinimumSize(new Dimension(32, 24));
			pageSpinnerField.setPreferredSize(new Dimension(32, 24));
			topToolBar.add(pageSpinnerField);
			
			topPageCountLabel = new JLabel();
			topPageCountLabel.setFont(new Font(labelStrings[35], Font.BOLD, 14));
			topPageCountLabel.setText("");
			topToolBar.add(topPageCountLabel);
			
			topPageField = new JTextField();
			topPageField.setEditable(false);
			topPageField.setFont(new Font(labelStrings[35], Font.PLAIN, 10));
			topPageField.setMaximumSize(new Dimension(32, 24));
			topPageField.setMinimumSize(new Dimension(32, 24));
			topPageField.setPreferredSize(new Dimension(32, 24));
			topToolBar.add(topPageField);
			
			zoomOutButton = new JButton();
			zoomOutButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[19])));
			zoomOutButton.addActionListener(new ZoomOutListener(this));
			topToolBar.add(zoomOutButton);
			
			zoomInButton = new JButton();
			zoomInButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[7])));
			zoomInButton.addActionListener(new ZoomInListener(this));
			topToolBar.add(zoomInButton);
			
			signButton = new JButton();
			signButton.setText(MessageManager.getMessage(labelStrings[24]));
			signButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[15])));
			signButton.addActionListener(new TopSignListener(this));
			topToolBar.add(signButton);
			
			signStatusLabel = new JLabel();
			signStatusLabel.setForeground(Color.RED);
			signStatusLabel.setText(labelStrings[23] + MessageManager.getMessage(labelStrings[31]));
			signStatusLabel.setVisible(false);
			
			if (StateFlag.isEnabled()) {
				signStatusLabel.setFont(new Font(labelStrings[35], Font.BOLD, 12));
				signStatusLabel.setText(labelStrings[22] + MessageManager.getMessage(labelStrings[1]));
				signStatusLabel.setVisible(true);
			}
			topToolBar.add(signStatusLabel);
			
			topPanel.add(topToolBar);
			_parent_.add(topPanel, labelStrings[21]);
		}
		else {
			if (!FileViewPanel.locked) {
				bottomPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
				bottomPanel.setBorder(BorderFactory.createEtchedBorder());
				bottomToolBar = new JToolBar();
				bottomToolBar.setFloatable(false);
				bottomToolBar.setRollover(true);
				
				rotateLeftButton = new JButton();
				rotateLeftButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[30])));
				rotateLeftButton.addActionListener(new RotateLeftListener(this));
				bottomToolBar.add(rotateLeftButton);
				
				rotateRightButton = new JButton();
				rotateRightButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[32])));
				rotateRightButton.addActionListener(new RotateRightListener(this));
				bottomToolBar.add(rotateRightButton);
				
				fitWidthButton = new JButton();
				fitWidthButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[9])));
				fitWidthButton.addActionListener(new FitWidthListener(this));
				bottomToolBar.add(fitWidthButton);
				
				bottomZoomField = new JTextField();
				bottomZoomField.setEditable(false);
				bottomZoomField.setPreferredSize(new Dimension(52, 20));
				bottomToolBar.add(bottomZoomField);
				
				fitHeightButton = new JButton();
				fitHeightButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[6])));
				fitHeightButton.addActionListener(new FitHeightListener(this));
				bottomToolBar.add(fitHeightButton);
				
				zoomCustomButton = new JButton();
				zoomCustomButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[34])));
				zoomCustomButton.addActionListener(new ZoomCustomListener(this));
				bottomToolBar.add(zoomCustomButton);
				
				saveButton = new JButton();
				saveButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[25])));
				saveButton.addActionListener(new SaveListener(this));
				bottomToolBar.add(saveButton);
				
				printButton = new JButton();
				printButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[36])));
				printButton.addActionListener(new PrintListener(this));
				bottomToolBar.add(printButton);
				
				bottomPageNumberField = new JTextField();
				bottomPageNumberField.setEditable(false);
				bottomPageNumberField.setPreferredSize(new Dimension(44, 20));
				bottomToolBar.add(bottomPageNumberField);
				
				bottomPageCountLabel = new JLabel();
				bottomPageCountLabel.setFont(new Font(labelStrings[35], Font.PLAIN, 18));
				bottomPageCountLabel.setText("");
				bottomToolBar.add(bottomPageCountLabel);
				
				bottomPageField = new JTextField();
				bottomPageField.setEditable(false);
				bottomPageField.setPreferredSize(new Dimension(44, 20));
				bottomToolBar.add(bottomPageField);
				
				zoomLevelButton = new JButton();
				zoomLevelButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[16])));
				zoomLevelButton.addActionListener(new ZoomLevelListener(this));
				bottomToolBar.add(zoomLevelButton);
				
				resetButton = new JButton();
				resetButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[29])));
				resetButton.addActionListener(new ResetListener(this));
				bottomToolBar.add(resetButton);
				
				zoomResetButton = new JButton();
				zoomResetButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[5])));
				zoomResetButton.addActionListener(new ZoomResetListener(this));
				bottomToolBar.add(zoomResetButton);
				
				zoomFitButton = new JButton();
				zoomFitButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[2])));
				zoomFitButton.addActionListener(new ZoomFitListener(this));
				bottomToolBar.add(zoomFitButton);
				
				zoomPresetButton = new JButton();
				zoomPresetButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[28])));
				zoomPresetButton.addActionListener(new ZoomPresetListener(this));
				bottomToolBar.add(zoomPresetButton);
				
				signButton = new JButton();
				signButton.setText(MessageManager.getMessage(labelStrings[33]));
				signButton.setIcon(new ImageIcon(getClass().getResource(labelStrings[13])));
				signButton.addActionListener(new BottomSignListener(this));
				bottomToolBar.add(signButton);
				
				bottomPanel.add(bottomToolBar);
			}
			_parent_.add(bottomPanel, labelStrings[26]);
		}
        
		pageView.setLayout(new GridLayout(1, 1));
		_parent_.add(scrollPane, labelStrings[37]);
	}

	/**
	 * display last page of the document
	 */
	private void onLastPage(ActionEvent event) {
		goLastPage(event);
	}

	/**
	 * display next page of the document
	 */
	private void onNextPage(ActionEvent event) {
		goNextPage(event);
	}

	/**
	 * display previous page of the document
	 */
	private void onPreviousPage(ActionEvent event) {
		goPreviousPage(event);
	}

	/**
	 * display first page of the document
	 */
	private void onFirstPage(ActionEvent event) {
		goFirstPage(event);
	}

	/**
	 * increase page zoom
	 */
	private void onZoomIn(ActionEvent event) {
		zoomIn(event);
	}

	/**
	 * decrease page zoom
	 */
	private void onZoomOut(ActionEvent event) {
		zoomOut(event);
	}

	/**
	 * adjust page zoom to make the page width equal to document component
	 */
	private void onFitWidth(ActionEvent event) {
		fitWidth(event);
	}

	/**
	 * adjust page zoom to make the page height equal to document component
	 */
	private void onFitHeight(ActionEvent event) {
		fitHeight(event);
	}

	/**
	 * decrease page zoom
	 */
	private void zoomOut(ActionEvent event) {
		PdfPageViewer _parent_ = this;
		_parent_.zoom = ((Math.round(_parent_.zoom * 10.0f) * 10.0f) - 25.0f) / 100.0f;
		
		if (!FileViewPanel.locked && _parent_.zoom < 0.1)
			zoom = 0.1f;
		
		refreshView();
	}

	/**
	 * increase page zoom
	 */
	private void zoomIn(ActionEvent event) {
		PdfPageViewer _parent_ = this;
		_parent_.zoom = ((Math.round(_parent_.zoom * 10.0f) * 10.0f) + 25.0f) / 100.0f;
		
		if (!FileViewPanel.locked && _parent_.zoom > 10)
			zoom = 10.0f;
		
		refreshView();
	}

	/**
	 * rotate page 90 degrees to the left
	 */
	private void rotateLeft(ActionEvent event) {
		PdfPageViewer _parent_ = this;
		_parent_.rotation -= 90;
		
		if (!FileViewPanel.locked && _parent_.rotation < 0)
			rotation += 360;
		
		refreshView();
	}

	/**
	 * rotate page 90 degrees to the right
	 */
	private void rotateRight(ActionEvent event) {
		rotation += 90;
		
		if (!FileViewPanel.locked && rotation == 360)
			rotation = 0;
		
		refreshView();
	}

	/**
	 * display forward 10 pages of the document
	 */
	private void skipForward(ActionEvent event) {
		if (!FileViewPanel.locked && PdfPageViewer.this.pageNumber < document.getPageCount()) {
			
			PdfPageViewer.this.pageNumber += 10;
			
			if (PdfPageViewer.this.pageNumber > document.getPageCount()) {
				PdfPageViewer.this.pageNumber = document.getPageCount();
			}
			try {
				document.decodePage(PdfPageViewer.this.pageNumber);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		refreshView();
	}

	/**
	 * display backward 10 pages of the document
	 */
	private void skipBackward(ActionEvent event) {
		if (!FileViewPanel.locked) {
			if (pageNumber <= 1)
				return;
			PdfPageViewer.this.pageNumber -= 10;
		}
		
		if (PdfPageViewer.this.pageNumber < 1) {
			PdfPageViewer.this.pageNumber = 1;
		}
		try {
			document.decodePage(PdfPageViewer.this.pageNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshView();
	}

	/**
	 * display first page of the document
	 */
	private void goFirstPage(ActionEvent event) {
		pageNumber = 1;
		try {
			document.decodePage(pageNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshView();
	}

	/**
	 * display last page of the document
	 */
	private void goLastPage(ActionEvent event) {
		pageNumber = document.getPageCount();
		try {
			document.decodePage(pageNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshView();
	}

	/**
	 * display previous page of the document
	 */
	private void goPreviousPage(ActionEvent event) {
		PdfPageViewer _parent_ = this;
		
		if (!FileViewPanel.locked) {
			if (pageNumber <= 1)
				return;
			_parent_.pageNumber -= 1;
		}
		
		try {
			_parent_.document.decodePage(pageNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshView();
	}

	/**
	 * display next page of the document
	 */
	private void goNextPage(ActionEvent event) {
		if (!FileViewPanel.locked) {
			if (pageNumber >= document.getPageCount())
				return;
			pageNumber += 1;
		}
		try {
			document.decodePage(pageNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshView();
	}

	/**
	 * adjust page zoom to make the page width equal to document component
	 */
	private void fitWidth(ActionEvent event) {
		Dimension d = scrollPane.getViewport().getSize();
		int pageWidth = document.getPdfPageData().getCropBoxWidth(pageNumber);
		zoom = (int)d.getWidth() - 40;
		zoom /= pageWidth;
		refreshView();
	}

	/**
	 * adjust page zoom to make the page height equal to document component
	 */
	private void fitHeight(ActionEvent event) {
		Dimension d = scrollPane.getViewport().getSize();
		int pageHeight = document.getPdfPageData().getCropBoxHeight(pageNumber);
		zoom = (int)d.getHeight() - 20;
		zoom /= pageHeight;
		refreshView();
	}

	private void openFile(ActionEvent event) {
		File file = null;
		JFileChooser chooser = new JFileChooser();
		chooser.setFileFilter(new FileNameExtensionFilter(labelStrings[14], labelStrings[12], labelStrings[3],
				labelStrings[0], labelStrings[20]));

        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
        {
            file = chooser.getSelectedFile();
        }
        if (!FileViewPanel.locked && file == null)
        {
            signStatusLabel.setVisible(true);
            return;
        }
        try
        {
            BufferedImage image =  ImageIO.read(file);
            document.loadImage(image, file.getPath());
            signStatusLabel.setVisible(true);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            if (FileViewPanel.locked)
            {
                signStatusLabel.setVisible(true);
            }
        }
	}

	/**
	 * enable or disable signing actions
	 * 
	 * @param enabled
	 *            whether the sign button is enabled
	 */
	public void setActionsEnabled(boolean enabled) {
		signButton.setEnabled(enabled);
	}

	private void refreshView() {
		JTextField pageField = pageSpinnerField;
		if (!FileViewPanel.locked) {
			if (pageField != null) {
				pageSpinnerField.setText(Integer.toString(pageNumber));
			}
			pageField = bottomPageNumberField;
		}
		if (pageField != null) {
			bottomPageNumberField.setText(Integer.toString(pageNumber));
		}
		document.setPageParameters(zoom, pageNumber, rotation);
		document.refreshPage();
		document.invalidate();
		document.updateUI();
	}

	/**
	 * open pdf file
	 * 
	 * @param fileName
	 *            file name
	 * @throws Exception
	 *             when the file cannot be opened
	 */
	@Override
	public void loadText(String fileName) throws Exception {
		document.openPdfFile(fileName);
		showDocument();
	}

	/**
	 * open pdf file from byte array
	 * 
	 * @param pdf
	 *            byte array representing of the file content
	 * @param name
	 *            file name
	 * @throws Exception
	 *             when the content cannot be opened
	 */
	@Override
	public void setData(byte[] pdf, String name) throws Exception {
		document.openPdfArray(pdf);
		showDocument();
	}

	@Override
	public void loadFile(File file) throws Exception {
		document.openPdfFile(file.getPath());
		showDocument();
	}

	public void showDocument() {
		pageView.removeAll();
		
		document.setInset(10, 10);
		document.resetCurrentPrintPage();
		document.setDisplayMode(2);
		try {
			document.decodePage(1);
			pageNumber = 1;
			rotation = 0;
			documentOpened = true;
			
			pageView.add(document);
			pageView.repaint();
			
			JTextField pageCountField = topPageField;
			if (!FileViewPanel.locked) {
				if (pageCountField != null) {
					topPageField.setText(Integer.toString(document.getPageCount()));
				}
				pageCountField = bottomPageField;
			}
			if (pageCountField != null) {
				bottomPageField.setText(Integer.toString(document.getPageCount()));
			}
			Dimension d = scrollPane.getViewport().getSize();
			
			// the viewport has no size yet, so wait for it to be laid out
			if (d.getWidth() <= 0 && (FileViewPanel.locked || d.getHeight() <= 0)) {
				scrollPane.addComponentListener(new ResizeListener(this, null));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * close pdf file
	 */
	@Override
	public void clear() {
		
		if (FileViewPanel.locked || document.isOpen()) {
			document.closePdfFile();
		}
	}

	/**
	 * fit the open document to the viewer width
	 */
	@Override
	public void refresh() {
		
		if (FileViewPanel.locked || documentOpened) {
			fitWidth(null);
		}
	}

	/**
	 * show information from the given certificate over the document
	 */
	@Override
	public void showCertificateInfo(KeyCertInfo certInfo, boolean enable) {
		
		if (!FileViewPanel.locked) {
			
			if (certInfo != null) {
				if (enable) {
					signButton.setEnabled(true);
				}
				document.showOverlayText(ImageUtil.formatSubjectName(certInfo));
				return;
			}
			signButton.setEnabled(false);
		}
		document.showOverlayText(null);
	}

	@Override
	public void lockDocument() {
		signButton.setEnabled(false);
		document.setLocked(true);
	}

	@Override
	public void enableSigning() {
		signButton.setEnabled(true);
	}

	static void invokeOnFitHeight(PdfPageViewer viewer, ActionEvent event) {
		viewer.onFitHeight(event);
	}

	static void invokeOnFitWidth(PdfPageViewer viewer, ActionEvent event) {
		viewer.onFitWidth(event);
	}

	static void invokeOnZoomOut(PdfPageViewer viewer, ActionEvent event) {
		viewer.onZoomOut(event);
	}

	static void invokeOnZoomIn(PdfPageViewer viewer, ActionEvent event) {
		viewer.onZoomIn(event);
	}

	static void invokeOnFirstPage(PdfPageViewer viewer, ActionEvent event) {
		viewer.onFirstPage(event);
	}

	static void invokeOnPreviousPage(PdfPageViewer viewer, ActionEvent event) {
		viewer.onPreviousPage(event);
	}

	static void invokeOnNextPage(PdfPageViewer viewer, ActionEvent event) {
		viewer.onNextPage(event);
	}

	static void invokeOnLastPage(PdfPageViewer viewer, ActionEvent event) {
		viewer.onLastPage(event);
	}

	static void invokeOpenFile(PdfPageViewer viewer, ActionEvent event) {
		viewer.openFile(event);
	}

	static void invokeFitHeight(PdfPageViewer viewer, ActionEvent event) {
		viewer.fitHeight(event);
	}

	static void invokeFitWidth(PdfPageViewer viewer, ActionEvent event) {
		viewer.fitWidth(event);
	}

	static void invokeZoomOut(PdfPageViewer viewer, ActionEvent event) {
		viewer.zoomOut(event);
	}

	static void invokeZoomIn(PdfPageViewer viewer, ActionEvent event) {
		viewer.zoomIn(event);
	}

	static void invokeGoFirstPage(PdfPageViewer viewer, ActionEvent event) {
		viewer.goFirstPage(event);
	}

	static void invokeSkipBackward(PdfPageViewer viewer, ActionEvent event) {
		viewer.skipBackward(event);
	}

	static void invokeGoPreviousPage(PdfPageViewer viewer, ActionEvent event) {
		viewer.goPreviousPage(event);
	}

	static void invokeGoNextPage(PdfPageViewer viewer, ActionEvent event) {
		viewer.goNextPage(event);
	}

	static void invokeSkipForward(PdfPageViewer viewer, ActionEvent event) {
		viewer.skipForward(event);
	}

	static void invokeGoLastPage(PdfPageViewer viewer, ActionEvent event) {
		viewer.goLastPage(event);
	}

	static void invokeRotateRight(PdfPageViewer viewer, ActionEvent event) {
		viewer.rotateRight(event);
	}

	static void invokeRotateLeft(PdfPageViewer viewer, ActionEvent event) {
		viewer.rotateLeft(event);
	}

	static JScrollPane getScrollPane(PdfPageViewer viewer) {
		return viewer.scrollPane;
	}

	public static String[] getCachedStrings() {
		return cachedStrings;
	}

	public static void setCachedStrings(String[] newStrings) {
		cachedStrings = newStrings;
	}
}
