/*
 * Shows a PDF document in a PDFGfxViewer in edit mode and lets the user place, resize, orient,
 * remove and copy a graphic symbol on it, reporting each placement to a
 * PDFGfxEditorAndViewerListener. The constructor builds the form, opens the document, sets the
 * orientation from the passed info and loads the symbol image. setEditorParams replays a stored
 * placement, either from presets (default size, centered) or from fractions of the document size.
 * close locks the controls, hands the final result to the listener and closes the viewer. The
 * symbol image is shared through AppTaskCache under one key and backed by a pattern file in the
 * config folder; every read or write of the two happens while synchronized on the cache instance.
 * Placements are computed in screen pixels and converted to document coordinates at the current
 * scaling before they are stored in the decoder.
 */
package pl.com.galmelix.szafir.util.viewer.pdf;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.border.TitledBorder;

import pl.com.galmelix.szafir.config.AppPropertiesManager;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.resources.ResourceFileHelper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.ui.dialogs.file.SaveFileDialog;
import pl.com.galmelix.szafir.ui.tasks.AbstractTaskDialog;
import pl.com.galmelix.szafir.util.AppTaskCache;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.szafir.util.ImageFileFilterManager;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxDecoder.GfxMode;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxDecoder.GfxOrientation;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxInfo.EditorOrientation;
import pl.com.galmelix.crypto.common.utils.PDFGfxHelper;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.RectangleWrapper;
import pl.com.galmelix.files.SizeFormat;
import pl.com.galmelix.util.StringUtil;

/**
 * Klasa prezentująca dokument PDF z możliwością umieszczenia symbolu graficznego.
 */
public class PDFEditorGfxPanel extends javax.swing.JPanel {
	
	/**
	 * Maksymalny rozmiar pliku źródłowego.
	 */
	public static final long MAX_IMAGE_FILE_LENGTH = 4096L * 1024L;

	/**
	 * Margines obszaru symbolu graficznego.
	 */
	private static final int GFX_AREA_MARGIN = 6;

	/**
	 * Plik z dokumentem PDF.
	 */
	private File documentFile = null;
	
	/**
	 * Nasłuchiwacz akcji do dodania i usunięcia dodatkowej grafiki PDF.
	 */
	private PDFGfxEditorAndViewerListener gfxEditorListener = null;
	
	/**	 
	 * Widok dokumentu PDF.
	 */
	private PDFGfxViewer pdfViewer = null;
	
	/**
	 * Wynikowa informacja o symbolu graficznym.
	 */
	private PDFGfxInfo gfxInfoResult = null;
	
	/**
	 * Plik z obrazem wzoru symbolu graficznego użytkownika.
	 */
	private File userImageOrginalFile = null;

	/**
	 * Logger.
	 */
	private static final Logger logger = Logger.getLogger(PDFEditorGfxPanel.class.getName());

    /**
     * Konstruktor.
     */
    public PDFEditorGfxPanel(File documentFile, PDFGfxInfo gfxInfo, PDFGfxEditorAndViewerListener gfxEditorListener) {
        // Passes a null page number, so the constructor below never calls setPageNumber and the
        // viewer stays on the page that open selects.
        this(documentFile, gfxInfo, gfxEditorListener, null);
    }

	/**
	 * Konstruktor.
	 * @param documentFile Plik z dokumentem
	 * @param gfxInfo Informacja o graficznym symbolu, który ma być edytowalny na dokumencie.
	 * @param gfxEditorListener Nasłuchiwacz edycji symbolu graficznego
     * @param showPageNumber Numer strony do wyświetlenia.
	 */
	public PDFEditorGfxPanel(File documentFile, PDFGfxInfo gfxInfo, PDFGfxEditorAndViewerListener gfxEditorListener, Integer showPageNumber) {
        
		// Only the file and the listener are checked; gfxInfo may be null, which the orientation
		// step below treats as horizontal.
		ParameterValidator.assertNotNull("documentFile", documentFile);
		ParameterValidator.assertNotNull("gfxEditorListener", gfxEditorListener);

		this.documentFile = documentFile;
		this.gfxEditorListener = gfxEditorListener;

		// Must run before setRes2Component, which sets texts on the buttons, labels and titled
		// border that are created here; the reverse order would dereference null fields.
		initComponents();
		
		setRes2Component();
		
		//Plik z wzorem symbolu graficznego.
		userImageOrginalFile = new File(ApplicationFolderManager.getInstance().getConfigPath(), "pdfGraphicSymbol");

		//Widok z dokumentem PDF
		pdfViewer = new PDFGfxViewer(false);

		// Every click on the decoder pushes the viewer's current result to the listener, so
		// placements made with the mouse are reported as well as those made with the buttons.
		pdfViewer.getPDFDecoder().addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseClicked(MouseEvent evt) {
				gfxEditorListener.addGfxAction(pdfViewer.getGfxInfoResult());
			}
			
		});
		// With BorderLayout, add without a constraint puts the viewer in the CENTER region, where
		// it takes the place of documentPanel from initComponents.
		add(pdfViewer);

		//Dopasowanie widoku przy zmianie rozmiaru
		addComponentListener(new ComponentAdapter() {
			
			@Override
			public void componentResized(ComponentEvent evt) {
				// Refits the document view on each size change of this panel.
				pdfViewer.resize();
			}
			
		});

		// Any exception here is only logged and the panel is still built; the steps after the
		// failing call, including loading the symbol image, are skipped.
		try {
			pdfViewer.open(documentFile);
			pdfViewer.setGfxMode(GfxMode.EDIT);
			// The orientation below is set on the decoder directly, not through the button
			// handlers, because those only act when the decoder's current orientation differs and
			// also write into the decoder's gfxInfo.
			pdfViewer.setGfxInfo(gfxInfo);
			//Ustalenie kierunku symbolu graficznego.
			if(gfxInfo == null || gfxInfo.isGfxHorizontal()) {
				// Both toggles are set explicitly, although buttonOrientationGroup would deselect
				// the other one anyway.
				orientationHorizontalButton.setSelected(true);
				orientationVerticalButton.setSelected(false);
				pdfViewer.getPDFDecoder().setGfxOrientation(GfxOrientation.Horizontal);
				if(gfxInfo != null) {
					// The passed gfxInfo object itself is updated, so the caller's instance now
					// carries the editor orientation that was applied.
					gfxInfo.setEditorOrientation(PDFGfxInfo.EditorOrientation.Horizontal);
				}
			}
			else {
				orientationHorizontalButton.setSelected(false);
				orientationVerticalButton.setSelected(true);
				pdfViewer.getPDFDecoder().setGfxOrientation(GfxOrientation.Vertical);
				if(gfxInfo != null) {
					gfxInfo.setEditorOrientation(PDFGfxInfo.EditorOrientation.Vertical);
				}
			}

	        //Wyświetlenie wskazanej strony
	        if(showPageNumber != null) {
	        	// The page number is used as given here; only setEditorParams checks it against
	        	// the page count.
	        	pdfViewer.setPageNumber(showPageNumber);
	        }

			// Runs last, after the document is open and configured; it fills the preview label and
			// hands the image to the viewer.
			loadDefaultImage();
		} 
		catch (Exception ex) {
			logger.log(Level.SEVERE, null, ex);
		}
	}

	/**
	 * Replaces the form editor's hard-coded Polish texts with strings from ResourceManager keyed
	 * by this class; the save and open labels reuse keys of AbstractTaskDialog.
	 */
	private void setRes2Component() {
		addPdfGfxButton.setText(ResourceManager.getString(PDFEditorGfxPanel.class, "button.addPdfGfxButton"));
		removePdfGfxButton.setText(ResourceManager.getString(PDFEditorGfxPanel.class, "button.removePdfGfxButton"));
		copyPdfGfxButton.setText(ResourceManager.getString(PDFEditorGfxPanel.class, "button.copyPdfGfxButton"));

		// The cast relies on imagePanel keeping the titled border created in initComponents.
		TitledBorder titledBorder = ((TitledBorder)imagePanel.getBorder());
 	 	// The title is padded with one space on each side, like the hard-coded " Wzór symbolu " it
 	 	// replaces.
 	 	titledBorder.setTitle(" " + ResourceManager.getString(PDFEditorGfxPanel.class, "imagePanel.title") + " ");
 	 	imageMsgLabel.setText(ResourceManager.getString(PDFEditorGfxPanel.class, "imageMsgLabel"));
 	 	defaultAreaSizeButton.setText(ResourceManager.getString(PDFEditorGfxPanel.class, "button.defaultAreaSize"));
		saveButton.setText(ResourceManager.getString(AbstractTaskDialog.class, "saveButton"));
		openButton.setText(ResourceManager.getString(AbstractTaskDialog.class, "openButton"));
	}

	/**
	 * @return the gfxInfo
	 */
	public PDFGfxInfo getPdfGfxInfoResult() {
		// Assigned only in close and copyPdfGfxButtonActionPerformed; null until one of them has
		// run.
		return gfxInfoResult;
	}

    /**
     * Ustawienie parametrów edytora symbolu graficznego.
     */
    public PDFGfxInfo setEditorParams(PDFGfxInfo gfxInfo) {
        // A null gfxInfo changes nothing and the method just returns the viewer's current result.
        if (gfxInfo != null) {
            PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();
            // A page number above the page count is ignored and the current page is kept; there is
            // no lower bound check here.
            if (gfxInfo.getPageNumber() <= decoder.getPageCount()) {
                pdfViewer.setPageNumber(gfxInfo.getPageNumber());
            }
            //Ustawienie rozmiaru symbolu graficznego.
            // Without stored proportions only the presets can be replayed.
            if ((gfxInfo.getEditorAreaSize() != null && gfxInfo.getEditorPosition() != null)
                    || gfxInfo.getEditorDistanceFromLeft() == null) {
            	//Ustawienie na domyślny rozmiar.
            	if (gfxInfo.getEditorAreaSize() != null) {
            		// This branch runs when both the size and position presets are stored, or when
            		// no left offset is stored at all; otherwise the else branch rebuilds the area
            		// from stored fractions. Only the Default size is handled, any other value
            		// leaves the size unchanged.
            		switch (gfxInfo.getEditorAreaSize()) {
            			//Ustawienie na domyślny rozmiar.
            			case Default:
            				// Reuses the button handler with a null event; it ignores the event
            				// and only resizes when the decoder already holds an area.
            				defaultAreaSizeButtonActionPerformed(null);
            				break;
            		}
            	}
            	
            	//Ustawienie w kierunku pionowym/poziomym.
            	if(gfxInfo.getEditorOrientation() == null || gfxInfo.getEditorOrientation() == EditorOrientation.Horizontal) {
            		// A missing orientation counts as horizontal; since the handlers only act on a
            		// change, replaying the current orientation leaves the decoder as it is.
            		orientationHorizontalButtonActionPerformed(null);
            	}
            	else {
            		orientationVerticalButtonActionPerformed(null);
            	}
            	//Ustawienie symbolu w środku
            	if (gfxInfo.getEditorPosition() != null) {
                    // Only Center is handled; any other position leaves the area where it is.
                    switch (gfxInfo.getEditorPosition()) {
                    	//Ustawienie na środku.
                        case Center:
                            // getAreaSize returns the current area's screen size, or the decoder
                            // default when there is none, so an area just reset by the Default
                            // case keeps that size.
                            Dimension areaSize = getAreaSize();                            
                            Point centerPoint = decoder.getDocumentCenterPoint();
                            
                            // Start is the center minus half the size: center (400, 500) with a
                            // 120x60 area gives (340, 470), so the rectangle spans 340..460 by
                            // 470..530.
                            Point startPx = new Point(centerPoint.x - (areaSize.width / 2), centerPoint.y - (areaSize.height / 2));
                           
                            RectangleWrapper gfxArea = new RectangleWrapper(startPx, areaSize.width, areaSize.height);
                            // The rectangle is built in screen pixels and converted at the current
                            // scaling, because the decoder keeps the area in document coordinates;
                            // getAreaSize and defaultAreaSizeButtonActionPerformed convert it back
                            // with convertDocument2Screen.
                            gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
                            decoder.setGfxArea(gfxArea);
                            // Records the position preset so a later replay takes the Center case
                            // again.
                            decoder.getGfxInfo().setEditorPosition(PDFGfxInfo.EditorAppPosition.Center);
                            
                            decoder.repaint();
                            break;
                    }
                }
            }
            else {
                //Ustawienie obszaru na podstawie proporcji dokumentu.
                Point documentLeftTopPoint = decoder.getDocumentLeftTopPoint();
                Point documentRightBottomPoint = decoder.getDocumentRightBottomPoint();

                // Width and height of the displayed document in screen pixels, taken from the
                // decoder's corner points.
                int documentWidth = documentRightBottomPoint.x - documentLeftTopPoint.x;				
                int documentHeight = documentRightBottomPoint.y - documentLeftTopPoint.y;
                // Area width is a fraction of the document width and height follows from the
                // stored width-to-height ratio: a 600 px wide document with 0.2 gives 120 px, and
                // ratio 2.0 gives 60 px; both casts truncate.
                int areaWidth = (int) (documentWidth * gfxInfo.getEditorAreaWidth());
                // This branch is reached only with a non-null left offset; the top offset is
                // unboxed below without a check, so it has to be stored together with the left
                // one.
                int areaHeight = (int) (areaWidth / gfxInfo.getEditorAreaHeightRatio());

                Dimension areaSize = new Dimension(areaWidth, areaHeight);

                // The offsets are fractions of the document size measured from
                // documentLeftTopPoint. A 600x800 document with 0.5 and 0.25 gives a start of
                // (300, 200) past that point.
                Point startPx = new Point(
                        documentLeftTopPoint.x + (int) (documentWidth * gfxInfo.getEditorDistanceFromLeft().doubleValue()),
                        documentLeftTopPoint.y + (int) (documentHeight * gfxInfo.getEditorDistanceFromTop().doubleValue()));

                RectangleWrapper gfxArea = new RectangleWrapper(startPx, areaSize.width, areaSize.height);

                // As in the Center branch and addPdfGfxButtonActionPerformed, the area is converted
                // to document coordinates before storing and then repainted.
                gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
                // Unlike the Center case, no position preset is recorded, so the stored fractions
                // stay the source for a later replay.
                decoder.setGfxArea(gfxArea);
                decoder.repaint();
            }
        }
        // Returned whichever branch ran, including when gfxInfo was null.
        return pdfViewer.getGfxInfoResult();
    }

	/**
	 * Zamknięcie podglądu.
	 */
	public void close() {
		//Blokada akcji
		addPdfGfxButton.setEnabled(false);
		copyPdfGfxButton.setEnabled(false);
		imageLabel.setEnabled(false);
		defaultImageLabel.setEnabled(false);
		orientationHorizontalButton.setEnabled(false);
		orientationVerticalButton.setEnabled(false);
		defaultAreaSizeButton.setEnabled(false);
		saveButton.setEnabled(false);
		openButton.setEnabled(false);
		
		//Pobranie wyniku i przekazanie nasłuchiwaczowi
	    gfxInfoResult = pdfViewer.getGfxInfoResult();
		// The result is read before setGfxMode and close below; the listener gets this last
		// addGfxAction call even when nothing was changed, and getPdfGfxInfoResult returns the
		// same object afterwards.
		gfxEditorListener.addGfxAction(gfxInfoResult);
		
		// Edit mode is turned off before the viewer is closed and taken out of this panel.
		pdfViewer.setGfxMode(GfxMode.DISABLED);
		pdfViewer.close();
		// Only the viewer is removed; this panel is not revalidated or repainted here.
		remove(pdfViewer);
	}

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonOrientationGroup = new javax.swing.ButtonGroup();
        documentPanel = new javax.swing.JPanel();
        rightPanel = new javax.swing.JPanel();
        imagePanel = new javax.swing.JPanel();
        imageLabel = new javax.swing.JLabel();
        imageMsgLabel = new javax.swing.JLabel();
        defaultImageLabel = new javax.swing.JLabel();
        orientationPanel = new javax.swing.JPanel();
        orientationHorizontalButton = new javax.swing.JToggleButton();
        orientationVerticalButton = new javax.swing.JToggleButton();
        openButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        defaultAreaSizeButton = new javax.swing.JButton();
        addPdfGfxButton = new javax.swing.JButton();
        removePdfGfxButton = new javax.swing.JButton();
        copyPdfGfxButton = new javax.swing.JButton();

        // documentPanel goes to CENTER and rightPanel to EAST; the constructor later adds the
        // viewer to CENTER.
        setLayout(new java.awt.BorderLayout());

        javax.swing.GroupLayout documentPanelLayout = new javax.swing.GroupLayout(documentPanel);
        documentPanel.setLayout(documentPanelLayout);
        documentPanelLayout.setHorizontalGroup(
            documentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 640, Short.MAX_VALUE)
        );
        documentPanelLayout.setVerticalGroup(
            documentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 700, Short.MAX_VALUE)
        );

        add(documentPanel, java.awt.BorderLayout.CENTER);

        // Fixes the preferred width of the control column at 160 pixels.
        rightPanel.setPreferredSize(new java.awt.Dimension(160, 500));

        imagePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(" Wzór symbolu "));

        imageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Placeholder icon, replaced by setImagePreview once a symbol image is loaded.
        imageLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-application32.png"))); // NOI18N
        // This 106x106 size is also the fallback setImagePreview scales to before the label has
        // been laid out.
        imageLabel.setPreferredSize(new java.awt.Dimension(106, 106));
        imageLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                imageLabelMouseClicked(evt);
            }
        });

        imageMsgLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.ITALIC, 11)); // NOI18N
        imageMsgLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // Replaced by the localized text in setRes2Component.
        imageMsgLabel.setText("<html>Kliknij dwukrotnie,<br>aby zmienić wzór</html>");

        defaultImageLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/undo16.png"))); // NOI18N
        defaultImageLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                defaultImageLabelMouseClicked(evt);
            }
        });

        javax.swing.GroupLayout imagePanelLayout = new javax.swing.GroupLayout(imagePanel);
        imagePanel.setLayout(imagePanelLayout);
        imagePanelLayout.setHorizontalGroup(
            imagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(imagePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(imagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(imageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(imagePanelLayout.createSequentialGroup()
                        .addComponent(imageMsgLabel)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(defaultImageLabel)))
                .addContainerGap())
        );
        imagePanelLayout.setVerticalGroup(
            imagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, imagePanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(imageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(imagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(imageMsgLabel, javax.swing.GroupLayout.DEFAULT_SIZE, 36, Short.MAX_VALUE)
                    .addComponent(defaultImageLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        // The group keeps the two orientation toggles mutually exclusive.
        buttonOrientationGroup.add(orientationHorizontalButton);
        orientationHorizontalButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/oh48.png"))); // NOI18N
        // Horizontal is selected by default, matching the constructor's handling of a null
        // gfxInfo.
        orientationHorizontalButton.setSelected(true);
        orientationHorizontalButton.setMaximumSize(new java.awt.Dimension(64, 64));
        orientationHorizontalButton.setMinimumSize(new java.awt.Dimension(64, 64));
        orientationHorizontalButton.setPreferredSize(new java.awt.Dimension(64, 64));
        orientationHorizontalButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                orientationHorizontalButtonActionPerformed(evt);
            }
        });
        orientationPanel.add(orientationHorizontalButton);

        buttonOrientationGroup.add(orientationVerticalButton);
        orientationVerticalButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/ov48.png"))); // NOI18N
        orientationVerticalButton.setMaximumSize(new java.awt.Dimension(64, 64));
        orientationVerticalButton.setMinimumSize(new java.awt.Dimension(64, 64));
        orientationVerticalButton.setPreferredSize(new java.awt.Dimension(64, 64));
        orientationVerticalButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                orientationVerticalButtonActionPerformed(evt);
            }
        });
        orientationPanel.add(orientationVerticalButton);

        openButton.setText("Otwórz za pomocą");
        openButton.setPreferredSize(new java.awt.Dimension(140, 23));
        openButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openButtonActionPerformed(evt);
            }
        });

        saveButton.setText("Zapisz kopię");
        saveButton.setPreferredSize(new java.awt.Dimension(140, 23));
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                saveButtonActionPerformed(evt);
            }
        });

        defaultAreaSizeButton.setText("Resetuj rozmiar");
        defaultAreaSizeButton.setPreferredSize(new java.awt.Dimension(140, 23));
        defaultAreaSizeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                defaultAreaSizeButtonActionPerformed(evt);
            }
        });

        addPdfGfxButton.setText("Wstaw symbol");
        addPdfGfxButton.setPreferredSize(new java.awt.Dimension(140, 23));
        addPdfGfxButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                addPdfGfxButtonActionPerformed(evt);
            }
        });

        removePdfGfxButton.setText("Usuń symbol");
        removePdfGfxButton.setPreferredSize(new java.awt.Dimension(140, 23));
        removePdfGfxButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removePdfGfxButtonActionPerformed(evt);
            }
        });

        copyPdfGfxButton.setText("Kopiuj symbol");
        copyPdfGfxButton.setPreferredSize(new java.awt.Dimension(140, 23));
        copyPdfGfxButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyPdfGfxButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout rightPanelLayout = new javax.swing.GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(
            rightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(rightPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(rightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, rightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(openButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(saveButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(orientationPanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(imagePanel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, rightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                        .addComponent(copyPdfGfxButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(removePdfGfxButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(addPdfGfxButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addComponent(defaultAreaSizeButton, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        rightPanelLayout.setVerticalGroup(
            rightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, rightPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(addPdfGfxButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(removePdfGfxButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(copyPdfGfxButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(imagePanel, javax.swing.GroupLayout.PREFERRED_SIZE, 179, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(orientationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(defaultAreaSizeButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 227, Short.MAX_VALUE)
                .addComponent(saveButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(openButton, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        add(rightPanel, java.awt.BorderLayout.EAST);
    }// </editor-fold>//GEN-END:initComponents

	/**
	 * Double-clicking the preview lets the user pick a new symbol image; it is copied over the
	 * pattern file, decoded, cached, previewed and handed to the viewer. After close the label is
	 * disabled, so clicks do nothing.
	 */
	private void imageLabelMouseClicked(java.awt.event.MouseEvent evt) {
		
		if (imageLabel.isEnabled()) {
	        //Wyświetlenie dialogu
	        if (evt != null && evt.getClickCount() >= 2) {
	        	File defaultFolder = null;
	        	// The last folder used is remembered under this property; an empty value leaves
	        	// the chooser without a start folder.
	        	String defaultFolderProp = AppPropertiesManager.getInstance().getPropertyString("PDFAddImageViewer.defaultFolder");
	        	if (!StringUtil.isEmpty(defaultFolderProp)) {
					defaultFolder = new File(defaultFolderProp);
				}
	        	OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(JFileChooser.FILES_ONLY, "PDFAddGfxPanel", defaultFolder);
	        	dialog.setFileFilterManager(ImageFileFilterManager.getInstance());
	        	dialog.setVisible(true);
	        	File imageFile = dialog.getSelectedFile();
					// The chooser returns null when cancelled, and then nothing is changed.
					if (imageFile != null) {
						//Zapisz ścieżkę.
			        	AppPropertiesManager.getInstance().setProperty("PDFAddImageViewer.defaultFolder", imageFile.getParentFile().getAbsolutePath());

			        	// The limit is 4096 * 1024 = 4,194,304 bytes and the comparison is
			        	// inclusive, so a file of exactly that size is accepted; larger files are
			        	// only logged.
			        	if (imageFile.length() <= MAX_IMAGE_FILE_LENGTH) {
			                // Locking on the shared cache serializes this with loadDefaultImage
			                // and defaultImageLabelMouseClicked, which also write the pattern file
			                // and the same cache entry.
			                synchronized (AppTaskCache.getInstance()) {
			                    try {
									BufferedImage image;
	
			                    	// The chosen file is copied first so the pattern file carries
			                    	// the new symbol into later sessions; the image is then
			                    	// decoded from the copy.
			                    	FileUtil.copy(imageFile, userImageOrginalFile);
	
			                    	image = ImageIO.read(userImageOrginalFile);
									// The cache entry is what loadDefaultImage prefers over the
									// file, so later panels pick up this image without reading the
									// file again.
									AppTaskCache.getInstance().put("PDF_GFX_USER_IMAGE", image);
			                        
									setImagePreview(image);
									// The viewer receives the path of the file the user picked,
									// while the other loading paths pass the pattern file's path.
									pdfViewer.setGfxImage(image, imageFile.getPath());
			                    }
			                    catch (Exception ex) {
									logger.log(Level.SEVERE, null, ex);
			                    	//Przy wystąpieniu błędu usuwa plik.
			                    	if (userImageOrginalFile.exists()) {
			                    		// Removing the pattern file after a failed copy, read or
			                    		// preview makes loadDefaultImage recreate it with
			                    		// initResourceFiles next time; a cache entry already
			                    		// written before the failure stays.
			                    		userImageOrginalFile.delete();
			                    	}
			                    }
			                }
			        	}
			        	else {
			        		// SizeFormat renders the limit in megabytes for the log message.
			        		logger.log(Level.WARNING, "Plik '" + imageFile.getAbsolutePath() + "' posiada rozmiar wiekszy niż " + SizeFormat.formatMegabytes(MAX_IMAGE_FILE_LENGTH));
			        	}
					}
	        }
		}
	}//GEN-LAST:event_imageLabelMouseClicked

	/**
	 * Acts only when the decoder is vertical, so repeated clicks or replays leave the state
	 * unchanged; the editor orientation is written into the decoder's gfxInfo, which requires that
	 * object to exist.
	 */
	private void orientationHorizontalButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_orientationHorizontalButtonActionPerformed
		if (pdfViewer.getPDFDecoder().getGfxOrientation() == GfxOrientation.Vertical) {
			pdfViewer.getPDFDecoder().setGfxOrientation(GfxOrientation.Horizontal);
			pdfViewer.getPDFDecoder().getGfxInfo().setEditorOrientation(PDFGfxInfo.EditorOrientation.Horizontal);
		}
	}//GEN-LAST:event_orientationHorizontalButtonActionPerformed

	/**
	 * Mirror of the horizontal handler: acts only on a change from horizontal and records the
	 * vertical editor orientation.
	 */
	private void orientationVerticalButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_orientationVerticalButtonActionPerformed
		if (pdfViewer.getPDFDecoder().getGfxOrientation() == GfxOrientation.Horizontal) {
			pdfViewer.getPDFDecoder().setGfxOrientation(GfxOrientation.Vertical);
			pdfViewer.getPDFDecoder().getGfxInfo().setEditorOrientation(PDFGfxInfo.EditorOrientation.Vertical);
		}
	}//GEN-LAST:event_orientationVerticalButtonActionPerformed

	/**
	 * Converts the stored area to screen coordinates, applies the decoder's default size, then
	 * converts back at the same scaling before storing it; with no stored area nothing happens.
	 */
	private void defaultAreaSizeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_defaultAreaSizeButtonActionPerformed
		PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();
		if (decoder.getGfxInfo() != null && decoder.getGfxInfo().getGfxArea() != null) {
			Dimension areaSize = decoder.getDefaultAreaSize();			
			RectangleWrapper gfxArea = decoder.getGfxInfo().getGfxArea();
			gfxArea = decoder.convertDocument2Screen(gfxArea, decoder.getScaling());		
			gfxArea.setSize(areaSize);			
			gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
			decoder.setGfxArea(gfxArea);
			// Records the Default size preset so setEditorParams can replay it.
			decoder.getGfxInfo().setEditorAreaSize(PDFGfxInfo.EditorAreaSize.Default);
			
			decoder.repaint();
		}
	}//GEN-LAST:event_defaultAreaSizeButtonActionPerformed

	/**
	 * Deletes the user's pattern file and relies on initResourceFiles to recreate it, as
	 * loadDefaultImage also does, then reloads, caches and previews that image.
	 */
	private void defaultImageLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_defaultImageLabelMouseClicked

		if (defaultImageLabel.isEnabled()) {
			try {
				synchronized (AppTaskCache.getInstance()) {
					if (userImageOrginalFile.exists()) {
						userImageOrginalFile.delete();
					}
					
					ResourceFileHelper.initResourceFiles();
					
					BufferedImage image = ImageIO.read(userImageOrginalFile);
					AppTaskCache.getInstance().put("PDF_GFX_USER_IMAGE", image);
				
					setImagePreview(image);				
					
					pdfViewer.setGfxImage(image, userImageOrginalFile.getPath());
				}
			}
			catch (Exception ex) {
				// Only the message is logged; the exception itself is not passed to the logger.
				logger.log(Level.SEVERE, "Problem z przywróceniem domyślnego symbolu graficznego dla podpisu.");
			}
		}
	}//GEN-LAST:event_defaultImageLabelMouseClicked

	private void openButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_openButtonActionPerformed
		// Failures of opening the document with an external program are only logged.
		try {
			if (documentFile != null) {
				//Otworzenie za pomocą systemu operacyjnego.
				FileManager.openOtherApp(documentFile);
			}
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, null, ex);
		}
	}//GEN-LAST:event_openButtonActionPerformed

	/**
	 * Places the symbol centered on the displayed document using the current area size or the
	 * default one, marks the Center preset and reports the result, with the same steps as the
	 * Center case of setEditorParams.
	 */
	private void addPdfGfxButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_addPdfGfxButtonActionPerformed
		PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();
		Dimension areaSize = getAreaSize();
        Point centerPoint = decoder.getDocumentCenterPoint();
        
        Point startPx = new Point(centerPoint.x - (areaSize.width / 2), centerPoint.y - (areaSize.height / 2));
       
        RectangleWrapper gfxArea = new RectangleWrapper(startPx, areaSize.width, areaSize.height);
        gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
        decoder.setGfxArea(gfxArea);
        decoder.getGfxInfo().setEditorPosition(PDFGfxInfo.EditorAppPosition.Center);
        decoder.repaint();
        
        // The listener gets the viewer's result after the area and preset are stored in the
        // decoder.
        gfxEditorListener.addGfxAction(pdfViewer.getGfxInfoResult());
	}//GEN-LAST:event_addPdfGfxButtonActionPerformed

	/**
	 * Replaces the decoder's info with a new PDFGfxInfo that carries over only the text, image and
	 * image path, so area, orientation and presets are not copied; the listener is told about the
	 * removal even when no document is open.
	 */
	private void removePdfGfxButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removePdfGfxButtonActionPerformed
		if (pdfViewer.isOpen()) {
			PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();
			PDFGfxInfo emptyGfxInfo = new PDFGfxInfo();
			emptyGfxInfo.setText(decoder.getGfxInfo().getText());
			emptyGfxInfo.setImage(decoder.getGfxInfo().getImage());
			emptyGfxInfo.setImageFilePath(decoder.getGfxInfo().getImageFilePath());
	        decoder.setGfxInfo(emptyGfxInfo);
	        decoder.repaint();
		}
		
        gfxEditorListener.removeGfxAction();
	}//GEN-LAST:event_removePdfGfxButtonActionPerformed

	private void copyPdfGfxButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_copyPdfGfxButtonActionPerformed
		// Stored in the field so getPdfGfxInfoResult returns it; the same object is then passed
		// first to addGfxAction and then to copyGfxAction.
		gfxInfoResult = pdfViewer.getGfxInfoResult(); //Pobranie z resztą informacji.
		gfxEditorListener.addGfxAction(gfxInfoResult);
		gfxEditorListener.copyGfxAction(gfxInfoResult);
	}//GEN-LAST:event_copyPdfGfxButtonActionPerformed

	private void saveButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_saveButtonActionPerformed
		try {
			// The save dialog is preset with the document's own file name; cancelling returns null
			// and nothing is copied.
			SaveFileDialog dialog = FileDialogFactory.getSaveFileDialog("SignatureTaskDialog.saveData", null, documentFile.getName());
			dialog.setVisible(true);
			File f = dialog.getSelectedFile();
			if (f != null) {
				FileUtil.copy(documentFile, f);
			}
		}
		catch (Exception ex) {
			logger.log(Level.SEVERE, null, ex);
		}
	}//GEN-LAST:event_saveButtonActionPerformed

	/**
	 * Ustawia odpowiednio obraz dla ikony wizualnie przedstawiającej obraz.
	 * @param image Obraz
	 */
	private void setImagePreview(BufferedImage image) {
		// The label's size is zero before its first layout; then the preferred 106x106 is used, so
		// a 400x200 image is scaled by PDFGfxHelper to fit that box.
		Dimension imageSize = imageLabel.getSize();
		if (imageSize.width == 0 || imageSize.height == 0) {
			imageSize = imageLabel.getPreferredSize();
		}
		
		BufferedImage scaledImage = PDFGfxHelper.scaleImage(image, imageSize);
		imageLabel.setIcon(new ImageIcon(scaledImage));
	}

	/**
	 * Ładuje obraz z pamięci podręcznej lub z pliku wzoru symbolu.
	 */
	private void loadDefaultImage() {

		// Prefers the cached image; only without one does it make sure the pattern file exists and
		// is within the limit, then reads and caches it. The cached case passes the pattern file's
		// path to the viewer.
		synchronized (AppTaskCache.getInstance()) {			
			BufferedImage image = (BufferedImage)AppTaskCache.getInstance().get("PDF_GFX_USER_IMAGE");
			
			if (image == null) {
				// A missing pattern file is recreated by initResourceFiles; an oversized one is
				// deleted first and then recreated.
				if (!userImageOrginalFile.exists()) {
					ResourceFileHelper.initResourceFiles();
				}
				else if (userImageOrginalFile.length() > MAX_IMAGE_FILE_LENGTH) {
					//Plik jest za duży i należy go usunąć oraz wstawić domyślny.
					userImageOrginalFile.delete();
					ResourceFileHelper.initResourceFiles();
				}
				
				// Checked again after the recreation above; if the file still does not exist, no
				// image, preview or viewer update is set.
				if (userImageOrginalFile.exists()) {
					try {
						// Read errors are only logged, leaving the placeholder icon and no cache
						// entry.
						image = ImageIO.read(userImageOrginalFile);
						AppTaskCache.getInstance().put("PDF_GFX_USER_IMAGE", image);
					
						setImagePreview(image);
					
						pdfViewer.setGfxImage(image, userImageOrginalFile.getPath());
					}
					catch (Exception ex) {
						logger.log(Level.SEVERE, null, ex);
					}
				}
			}
			else {
				try {
					setImagePreview(image);				
					pdfViewer.setGfxImage(image, userImageOrginalFile.getPath());
				}
				catch (Exception ex) {
					logger.log(Level.SEVERE, null, ex);
				}
			}
		}
	}

	/**
	 * Pobiera rozmiar symbolu graficznego.
	 * @return Rozmiar
	 */
	private Dimension getAreaSize() {
		// Returns a screen-pixel size for the add and Center placements: the stored area converted
		// at the current scaling, or the decoder's default size when no info or area is stored.
		Dimension areaSize = null;
		
		PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();
		if (decoder.getGfxInfo() != null && decoder.getGfxInfo().getGfxArea() != null) {
			RectangleWrapper screenAreaTmp = decoder.convertDocument2Screen(decoder.getGfxInfo().getGfxArea(), decoder.getScaling());
			areaSize = screenAreaTmp.getSize();
		}
		else {
			areaSize = decoder.getDefaultAreaSize();
		}

		return areaSize;
	}

	/**
	 * @return the gfxInfo
	 */
	PDFGfxInfo getGfxInfo() {
		// Package-level access to the info held by the viewer.
		return pdfViewer.getGfxInfo();
	}

	/**
	 * @param pdfGfxInfo the gfxInfo to set
	 */
	void setGfxInfo(PDFGfxInfo pdfGfxInfo) {
		// Hands the info to the viewer; no orientation or toggle state is updated here, unlike in
		// the constructor.
		pdfViewer.setGfxInfo(pdfGfxInfo);
	}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton addPdfGfxButton;
    private javax.swing.ButtonGroup buttonOrientationGroup;
    private javax.swing.JButton copyPdfGfxButton;
    private javax.swing.JButton defaultAreaSizeButton;
    private javax.swing.JLabel defaultImageLabel;
    private javax.swing.JPanel documentPanel;
    private javax.swing.JLabel imageLabel;
    private javax.swing.JLabel imageMsgLabel;
    private javax.swing.JPanel imagePanel;
    private javax.swing.JButton openButton;
    private javax.swing.JToggleButton orientationHorizontalButton;
    private javax.swing.JPanel orientationPanel;
    private javax.swing.JToggleButton orientationVerticalButton;
    private javax.swing.JButton removePdfGfxButton;
    private javax.swing.JPanel rightPanel;
    private javax.swing.JButton saveButton;
    // End of variables declaration//GEN-END:variables
}
