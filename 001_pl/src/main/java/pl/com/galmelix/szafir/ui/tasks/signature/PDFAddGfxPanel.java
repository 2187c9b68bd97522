/*
 * Shows a PDF in a PDFGfxViewer in edit mode, next to controls for placing a signature graphic:
 * the image, a preset position, the orientation and the area size. The constructor opens the
 * document, applies any given PDFGfxInfo and page, then loads the image from AppTaskCache or from
 * the pdfGraphicSymbol file in the config folder. The position and size handlers build a rectangle
 * in screen pixels from the decoder's document points, convert it to document coordinates and
 * store it on the decoder. setEditorParams replays saved choices through those same handlers. OK
 * and Cancel close the viewer and report to the ComponentResultListener.
 */
package pl.com.galmelix.szafir.ui.tasks.signature;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

import pl.com.galmelix.szafir.config.AppPropertiesManager;
import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.resources.ResourceFileHelper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.ComponentResultListener;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.szafir.util.AppTaskCache;
import pl.com.galmelix.szafir.util.ImageFileFilterManager;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxDecoder;
import pl.com.galmelix.crypto.common.utils.PDFGfxHelper;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxInfo;
import pl.com.galmelix.szafir.util.viewer.pdf.PDFGfxViewer;
import pl.com.galmelix.util.FileUtil;
import pl.com.galmelix.util.ParameterValidator;
import pl.com.galmelix.util.RectangleWrapper;
import pl.com.galmelix.files.SizeFormat;
import pl.com.galmelix.util.StringUtil;

public class PDFAddGfxPanel extends javax.swing.JPanel {

    /**
     * Largest image file accepted: 256 * 1024 * 16 = 4,194,304 bytes. It is checked when the user
     * picks a file and again when loadDefaultImage finds the stored copy. A file of exactly this
     * length still passes; one byte more is rejected.
     */
    public static final long MAX_IMAGE_FILE_LENGTH = 256 * 1024 * 16;

    /** Dzielnik wysokości obszaru wyznaczający margines od krawędzi strony. */
    private static final int GFX_AREA_MARGIN = 6;
    /**
     * Receives the outcome: acceptAction with the gfx info on OK, cancelAction on Cancel. The
     * constructor rejects null, so the button handlers call it without a check.
     */
    private ComponentResultListener componentResultListener = null;
    /**
     * Renders the document and holds the PDFGfxDecoder. Every handler here reaches the page
     * geometry, the scaling and the stored gfx area through this decoder.
     */
    private PDFGfxViewer pdfViewer = null;
    /**
     * Set only by the OK and Cancel handlers: the viewer's result on OK, null on Cancel. It stays
     * null until either is pressed.
     */
    private PDFGfxInfo gfxInfoResult = null;
    /**
     * Copy of the chosen image, kept in the application config folder under the name
     * pdfGraphicSymbol. The picker overwrites it and the restore icon deletes it. loadDefaultImage
     * reads it when the cache holds no image, so it outlives this panel.
     */
    private File userImageOrginalFile = null;
    private final static Logger logger = Logger.getLogger(
            PDFAddGfxPanel.class.getName());

    /**
     * Delegates with a null page number, so the viewer stays on the page that open leaves it on.
     */
    public PDFAddGfxPanel(
            final File documentFile,
            final PDFGfxInfo gfxInfo,
            final ComponentResultListener componentResultListener) {

        this(documentFile, gfxInfo, componentResultListener, null);
    }

    public PDFAddGfxPanel(
            final File documentFile,
            final PDFGfxInfo gfxInfo,
            final ComponentResultListener componentResultListener,
            final Integer showPageNumber) {

        super();
        // Only the document file and the listener are required. gfxInfo may be null, in which case
        // the editor starts horizontal.
        ParameterValidator.assertNotNull("documentFile", documentFile);
        ParameterValidator.assertNotNull("componentResultListener", componentResultListener);

        this.componentResultListener = componentResultListener;
        
        // initComponents must run first: setRes2Component casts the borders it creates, and the
        // orientation buttons used below are built there.
        initComponents();

        setRes2Component();

        // Built before loadDefaultImage, which reads this file and may have it recreated.
        userImageOrginalFile = new File(
                ApplicationFolderManager.getInstance().getConfigPath(),
                "pdfGraphicSymbol");       

        // The viewer is added without a constraint, which BorderLayout treats as the center region
        // set up in initComponents.
        pdfViewer = new PDFGfxViewer(false);
        add(pdfViewer);

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent evt) {
                pdfViewer.resize();
            }
        });

        try {
            // The order matters: the document is opened and edit mode set before gfxInfo is
            // applied, and loadDefaultImage runs last so the image goes to a viewer that already
            // holds the document. If any step throws, the rest of the block is skipped, including
            // loading the image, and the exception is only logged.
            pdfViewer.open(documentFile);
            pdfViewer.setGfxMode(PDFGfxDecoder.GfxMode.EDIT);

            pdfViewer.setGfxInfo(gfxInfo);
            // A null gfxInfo, or one marked horizontal, takes the else branch. Both branches set
            // the toggle pair, the decoder orientation and, when gfxInfo is present, its recorded
            // orientation, so all three agree from the start.
            if (gfxInfo != null && gfxInfo.isGfxHorizontal() == false) {
                orientationHorizontalButton.setSelected(false);
                orientationVerticalButton.setSelected(true);

                pdfViewer.getPDFDecoder().setGfxOrientation(
                        PDFGfxDecoder.GfxOrientation.Vertical);

                if (gfxInfo != null) {
                    gfxInfo.setEditorOrientation(PDFGfxInfo.EditorOrientation.Vertical);
                }
            } else {
                orientationHorizontalButton.setSelected(true);
                orientationVerticalButton.setSelected(false);

                pdfViewer.getPDFDecoder().setGfxOrientation(
                        PDFGfxDecoder.GfxOrientation.Horizontal);

                if (gfxInfo != null) {
                    gfxInfo.setEditorOrientation(PDFGfxInfo.EditorOrientation.Horizontal);
                }
            }

            // A null page leaves the page as open set it. Here the number is passed on without a
            // check against the page count, while setEditorParams does make that check.
            if (showPageNumber != null) {
                pdfViewer.setPageNumber(showPageNumber);
            }
            loadDefaultImage();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Replaces the fixed Polish texts set in initComponents with strings that ResourceManager
     * looks up for this class. Border titles get a space on each side, like the fixed titles, and
     * the casts assume the titled borders created in initComponents.
     */
    private void setRes2Component() {
        ((javax.swing.border.TitledBorder) imagePanel.getBorder()).setTitle(new StringBuilder(" ")
                .append(ResourceManager.getString(PDFAddGfxPanel.class, "imagePanel.title")).append(" ")
                .toString());

        imageMsgLabel.setText(ResourceManager.getString(PDFAddGfxPanel.class, "imageMsgLabel"));

        ((javax.swing.border.TitledBorder) positionPanel.getBorder()).setTitle(new StringBuilder(" ")
                .append(ResourceManager.getString(PDFAddGfxPanel.class, "positionPanel.title")).append(" ")
                .toString());

        // Wrapping the text in an HTML paragraph lets the label break it across lines and justify
        // it within the narrow right column.
        positionMsgLabel.setText(new StringBuilder("<html><p align='justify'>")
                .append(ResourceManager.getString(PDFAddGfxPanel.class, "positionMsgLabel")).append("</p></html>")
                .toString());

        ((javax.swing.border.TitledBorder) orientationPanel.getBorder()).setTitle(new StringBuilder(" ")
                .append(ResourceManager.getString(PDFAddGfxPanel.class, "orientationPanel.title")).append(" ")
                .toString());

        ((javax.swing.border.TitledBorder) areaSizePanel.getBorder()).setTitle(new StringBuilder(" ")
                .append(ResourceManager.getString(PDFAddGfxPanel.class, "areaSizePanel.title")).append(" ")
                .toString());

        defaultAreaSizeButton.setText(ResourceManager.getString(PDFAddGfxPanel.class, "button.defaultAreaSize"));
        minimumAreaSizeButton.setText(ResourceManager.getString(PDFAddGfxPanel.class, "button.minimumAreaSize"));

        // OK and Cancel use keys looked up without a class argument, unlike the other texts in
        // this method.
        acceptButton.setText(ResourceManager.getString("button.ok"));
        cancelButton.setText(ResourceManager.getString("button.cancel"));
    }

    /**
     * Returns the info captured when OK was pressed. It is null if OK has not been pressed, or if
     * Cancel was pressed last.
     */
    public PDFGfxInfo getPdfGfxInfoResult() {
        return gfxInfoResult;
    }

    /**
     * Ustawia domyślne parametry obrazka dla podpisu.
     * @param gfxInfo - Parametry ustawień obrazka.
     */
    public PDFGfxInfo setEditorParams(final PDFGfxInfo gfxInfo) {
        // A null gfxInfo changes nothing, but the viewer's current result is still returned.
        if (gfxInfo != null) {
            PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();
            // A stored page number larger than the document's page count is ignored, and the page
            // currently shown is kept.
            if (gfxInfo.getPageNumber() <= decoder.getPageCount()) {
                pdfViewer.setPageNumber(gfxInfo.getPageNumber());
            }

            // Either value missing means the editor has no named preset to replay. The area is
            // then rebuilt from the stored fractions of the document size, where there are any.
            if ((gfxInfo.getEditorAreaSize() == null
                    || gfxInfo.getEditorPosition() == null) && gfxInfo.getEditorDistanceFromLeft() != null) {

                Point documentLeftTopPoint = decoder.getDocumentLeftTopPoint();
                Point documentRightBottomPoint = decoder.getDocumentRightBottomPoint();

                int documentWidth = documentRightBottomPoint.x - documentLeftTopPoint.x;
                int documentHeight = documentRightBottomPoint.y - documentLeftTopPoint.y;

                // The width is the stored fraction of the document width, and the height follows
                // from the stored width-to-height ratio. A 600-wide document with fraction 0.3
                // gives 180, and a ratio of 2.0 then gives a height of 90. The casts truncate, so
                // 180.9 becomes 180.
                int areaWidth = (int) (documentWidth * gfxInfo.getEditorAreaWidth());
                int areaHeight = (int) (areaWidth / gfxInfo.getEditorAreaHeightRatio());
                Dimension areaSize = new Dimension(areaWidth, areaHeight);

                // Offsets are the document width and height times the stored fractions. For a 600
                // x 800 document, fractions 0.1 and 0.9 give (60, 720). These products are
                // added to documentLeftTopPoint and passed through convertScreen2document,
                // like the areas set by the position handlers.
                Point startPx = new Point(
                        documentLeftTopPoint.x + (int) (documentWidth * gfxInfo.getEditorDistanceFromLeft()),
                        documentLeftTopPoint.y + (int) (documentHeight * gfxInfo.getEditorDistanceFromTop()));

                RectangleWrapper gfxArea = new RectangleWrapper(
                        startPx, areaSize.width, areaSize.height);
                gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
                decoder.setGfxArea(gfxArea);
            } else {
                // Presets are replayed in a fixed order: size, then orientation, then position.
                // The position handlers take their size from getAreaSize, which reads the current
                // gfx area, so applying the size first makes the replayed position use the
                // restored size. A null event is passed because none of the handlers reads its
                // event.
                if (gfxInfo.getEditorAreaSize() != null) {
                    // Default and Minimum are the only cases handled. The size handlers do nothing
                    // while the decoder has no gfx area.
                    switch (gfxInfo.getEditorAreaSize()) {
                        case Default:
                            defaultAreaSizeButtonActionPerformed(null);
                            break;
                        case Minimum:
                            minimumAreaSizeButtonActionPerformed(null);
                            break;
                    }
                }

                // Horizontal is chosen for null and for an explicit Horizontal; any other value
                // chooses vertical. These handlers change the decoder and the recorded orientation
                // but not the toggle buttons.
                if (gfxInfo.getEditorOrientation() != null
                        && gfxInfo.getEditorOrientation() != PDFGfxInfo.EditorOrientation.Horizontal) {
                    orientationVerticalButtonActionPerformed(null);
                } else {
                    orientationHorizontalButtonActionPerformed(null);
                }

                // The null check is needed because switching on a null enum value throws
                // NullPointerException. Each case calls the handler of the matching grid label,
                // and Bottom maps to the centre-bottom label.
                if (gfxInfo.getEditorPosition() != null) {
                    switch (gfxInfo.getEditorPosition()) {
                        case LeftTop:
                            gfxLeftTopLabelMouseClicked(null);
                            break;
                        case Top:
                            gfxTopLabelMouseClicked(null);
                            break;
                        case RightTop:
                            gfxRightTopLabelMouseClicked(null);
                            break;
                        case LeftCenter:
                            gfxLeftCenterLabelMouseClicked(null);
                            break;
                        case Center:
                            gfxCenterLabelMouseClicked(null);
                            break;
                        case RightCenter:
                            gfxRightCenterLabelMouseClicked(null);
                            break;
                        case LeftBottom:
                            gfxLeftBottomLabelMouseClicked(null);
                            break;
                        case Bottom:
                            gfxCenterBottomLabelMouseClicked(null);
                            break;
                        case RightBottom:
                            gfxRightBottomLabelMouseClicked(null);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        // Returned whether or not gfxInfo was null, and read from the viewer after the replay
        // above.
        return pdfViewer.getGfxInfoResult();
    }

    /**
     * Closes the viewer only; the listener and gfxInfoResult are left untouched. The OK and Cancel
     * handlers close the viewer themselves before notifying the listener.
     */
    public void close() {
        pdfViewer.close();
    }

    /**
     * Builds the widget tree: an empty document placeholder in the center of a BorderLayout, and a
     * right-hand column. That column holds, from top to bottom, the image, position, orientation
     * and size panels, with the OK and Cancel row at the bottom. Texts set here are fixed Polish
     * defaults that setRes2Component overwrites, and each listener forwards to the matching
     * handler method.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        buttonOrientationGroup = new javax.swing.ButtonGroup();
        documentPanel = new javax.swing.JPanel();
        rightPanel = new javax.swing.JPanel();
        imagePanel = new javax.swing.JPanel();
        imageLabel = new javax.swing.JLabel();
        imageMsgLabel = new javax.swing.JLabel();
        defaultImageLabel = new javax.swing.JLabel();
        positionPanel = new javax.swing.JPanel();
        positionMsgLabel = new javax.swing.JLabel();
        positionGfxCenterPanel = new javax.swing.JPanel();
        positionGfxButtonPanel = new javax.swing.JPanel();
        gfxLeftTopLabel = new javax.swing.JLabel();
        gfxTopLabel = new javax.swing.JLabel();
        gfxRightTopLabel = new javax.swing.JLabel();
        gfxLeftCenterLabel = new javax.swing.JLabel();
        gfxCenterLabel = new javax.swing.JLabel();
        gfxRightCenterLabel = new javax.swing.JLabel();
        gfxLeftBottomLabel = new javax.swing.JLabel();
        gfxCenterBottomLabel = new javax.swing.JLabel();
        gfxRightBottomLabel = new javax.swing.JLabel();
        orientationPanel = new javax.swing.JPanel();
        orientationHorizontalButton = new javax.swing.JToggleButton();
        orientationVerticalButton = new javax.swing.JToggleButton();
        buttonPanel = new javax.swing.JPanel();
        acceptButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        areaSizePanel = new javax.swing.JPanel();
        defaultAreaSizeButton = new javax.swing.JButton();
        minimumAreaSizeButton = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        // Placeholder with a preferred size of 500 x 700. The constructor later adds the viewer to
        // the same center region.
        javax.swing.GroupLayout documentPanelLayout = new javax.swing.GroupLayout(documentPanel);
        documentPanel.setLayout(documentPanelLayout);
        documentPanelLayout.setHorizontalGroup(
            documentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 500, Short.MAX_VALUE)
        );
        documentPanelLayout.setVerticalGroup(
            documentPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 700, Short.MAX_VALUE)
        );

        add(documentPanel, java.awt.BorderLayout.CENTER);

        // The right column asks for 300 pixels of width. BorderLayout gives the east region its
        // preferred width and the rest goes to the center.
        rightPanel.setPreferredSize(new java.awt.Dimension(300, 500));

        imagePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(" Symbol graficzny "));

        imageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        imageLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/icon-application32.png"))); // NOI18N
        // This preferred 248 x 106 size is what setImagePreview scales to while the label has not
        // been laid out yet.
        imageLabel.setPreferredSize(new java.awt.Dimension(248, 106));
        // A click on the preview opens the image picker.
        imageLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                imageLabelMouseClicked(evt);
            }
        });

        imageMsgLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.ITALIC, 11)); // NOI18N
        imageMsgLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        imageMsgLabel.setText("Kliknij w obraz żeby zmienić na inny");

        defaultImageLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/undo16.png"))); // NOI18N
        // The small icon beside the hint restores the default symbol.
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
                        .addComponent(imageMsgLabel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(defaultImageLabel)))
                .addContainerGap())
        );
        imagePanelLayout.setVerticalGroup(
            imagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, imagePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(imageLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 106, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(imagePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(defaultImageLabel)
                    .addComponent(imageMsgLabel)))
        );

        positionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(" Rozmieszczenie "));

        positionMsgLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.ITALIC, 11)); // NOI18N
        positionMsgLabel.setText("<html><p align='justify'>Kliknij myszką i wskaż miejsce dla symbolu graficznego lub wybierz standardową pozycję kilkając w ikony poniżej.</p></html>");
        positionMsgLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        positionMsgLabel.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        positionMsgLabel.setVerticalTextPosition(javax.swing.SwingConstants.TOP);

        positionGfxButtonPanel.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 153, 255)));
        positionGfxButtonPanel.setMaximumSize(new java.awt.Dimension(100, 100));
        positionGfxButtonPanel.setMinimumSize(new java.awt.Dimension(100, 100));
        positionGfxButtonPanel.setPreferredSize(new java.awt.Dimension(100, 100));
        // A 3 x 3 GridLayout fills row by row, so the nine labels added below land in reading
        // order: top-left, top, top-right, left, centre, right, bottom-left, bottom, bottom-right.
        // That order matches their anchor icons and handlers.
        positionGfxButtonPanel.setLayout(new java.awt.GridLayout(3, 3));

        gfxLeftTopLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gfxLeftTopLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/anchor_nw16.png"))); // NOI18N
        gfxLeftTopLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                gfxLeftTopLabelMouseClicked(evt);
            }
        });
        positionGfxButtonPanel.add(gfxLeftTopLabel);

        gfxTopLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gfxTopLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/anchor_n16.png"))); // NOI18N
        gfxTopLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                gfxTopLabelMouseClicked(evt);
            }
        });
        positionGfxButtonPanel.add(gfxTopLabel);

        gfxRightTopLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gfxRightTopLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/anchor_ne16.png"))); // NOI18N
        gfxRightTopLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                gfxRightTopLabelMouseClicked(evt);
            }
        });
        positionGfxButtonPanel.add(gfxRightTopLabel);

        gfxLeftCenterLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gfxLeftCenterLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/anchor_w16.png"))); // NOI18N
        gfxLeftCenterLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                gfxLeftCenterLabelMouseClicked(evt);
            }
        });
        positionGfxButtonPanel.add(gfxLeftCenterLabel);

        gfxCenterLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gfxCenterLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/dot16.png"))); // NOI18N
        gfxCenterLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                gfxCenterLabelMouseClicked(evt);
            }
        });
        positionGfxButtonPanel.add(gfxCenterLabel);

        gfxRightCenterLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gfxRightCenterLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/anchor_e16.png"))); // NOI18N
        gfxRightCenterLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                gfxRightCenterLabelMouseClicked(evt);
            }
        });
        positionGfxButtonPanel.add(gfxRightCenterLabel);

        gfxLeftBottomLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gfxLeftBottomLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/anchor_sw16.png"))); // NOI18N
        gfxLeftBottomLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                gfxLeftBottomLabelMouseClicked(evt);
            }
        });
        positionGfxButtonPanel.add(gfxLeftBottomLabel);

        gfxCenterBottomLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gfxCenterBottomLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/anchor_s16.png"))); // NOI18N
        gfxCenterBottomLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                gfxCenterBottomLabelMouseClicked(evt);
            }
        });
        positionGfxButtonPanel.add(gfxCenterBottomLabel);

        gfxRightBottomLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        gfxRightBottomLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/anchor_se16.png"))); // NOI18N
        gfxRightBottomLabel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                gfxRightBottomLabelMouseClicked(evt);
            }
        });
        positionGfxButtonPanel.add(gfxRightBottomLabel);

        // positionGfxCenterPanel keeps the default FlowLayout of a JPanel, which centres the fixed
        // 100 x 100 grid horizontally.
        positionGfxCenterPanel.add(positionGfxButtonPanel);

        javax.swing.GroupLayout positionPanelLayout = new javax.swing.GroupLayout(positionPanel);
        positionPanel.setLayout(positionPanelLayout);
        positionPanelLayout.setHorizontalGroup(
            positionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(positionPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(positionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(positionGfxCenterPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(positionMsgLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 0, Short.MAX_VALUE))
                .addContainerGap())
        );
        positionPanelLayout.setVerticalGroup(
            positionPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, positionPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(positionMsgLabel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(positionGfxCenterPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        orientationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(" Orientacja "));

        // Both toggles share one ButtonGroup, so selecting one deselects the other. Horizontal
        // starts selected, and the constructor then sets the pair from gfxInfo.
        buttonOrientationGroup.add(orientationHorizontalButton);
        orientationHorizontalButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/viewer/pdf/oh48.png"))); // NOI18N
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

        // This text and the others on buttons and borders are replaced by setRes2Component right
        // after construction.
        acceptButton.setText("OK");
        acceptButton.setPreferredSize(new java.awt.Dimension(90, 23));
        acceptButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(acceptButton);

        cancelButton.setText("Anuluj");
        cancelButton.setPreferredSize(new java.awt.Dimension(90, 23));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        buttonPanel.add(cancelButton);

        areaSizePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(" Rozmiar "));

        defaultAreaSizeButton.setText("Ustaw domyślny rozmiar");
        defaultAreaSizeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                defaultAreaSizeButtonActionPerformed(evt);
            }
        });

        minimumAreaSizeButton.setText("Ustaw minimalny rozmiar");
        minimumAreaSizeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                minimumAreaSizeButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout areaSizePanelLayout = new javax.swing.GroupLayout(areaSizePanel);
        areaSizePanel.setLayout(areaSizePanelLayout);
        areaSizePanelLayout.setHorizontalGroup(
            areaSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, areaSizePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(areaSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(minimumAreaSizeButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(defaultAreaSizeButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        areaSizePanelLayout.setVerticalGroup(
            areaSizePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(areaSizePanelLayout.createSequentialGroup()
                .addGap(5, 5, 5)
                .addComponent(defaultAreaSizeButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(minimumAreaSizeButton)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        javax.swing.GroupLayout rightPanelLayout = new javax.swing.GroupLayout(rightPanel);
        rightPanel.setLayout(rightPanelLayout);
        rightPanelLayout.setHorizontalGroup(
            rightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(rightPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(rightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(buttonPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(imagePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(positionPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(orientationPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(areaSizePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // The gap before the button row has a minimum of 64 and can grow without limit. This keeps
        // the OK/Cancel row at the bottom of the column, while the panels above keep their
        // preferred heights.
        rightPanelLayout.setVerticalGroup(
            rightPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, rightPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(imagePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(positionPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(orientationPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(areaSizePanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 64, Short.MAX_VALUE)
                .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        // Added to the east region; the constructor then adds the viewer to the center.
        add(rightPanel, java.awt.BorderLayout.EAST);
    }//GEN-END:initComponents

    /**
     * The result is taken from the viewer before the viewer is closed. It is stored so
     * getPdfGfxInfoResult can return it, and only then passed to the listener.
     */
    private void acceptButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_acceptButtonActionPerformed
        gfxInfoResult = pdfViewer.getGfxInfoResult();
        pdfViewer.close();
        componentResultListener.acceptAction(gfxInfoResult);
    }//GEN-LAST:event_acceptButtonActionPerformed

    /**
     * Clears any result from an earlier OK, so getPdfGfxInfoResult returns null. Then it closes
     * the viewer and tells the listener.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        gfxInfoResult = null;
        pdfViewer.close();
        componentResultListener.cancelAction();
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Lets the user pick an image file, copies it over the stored symbol file and shows it. The
     * dialog opens in the folder saved in the properties, or with no default folder when that
     * property is empty.
     */
    private void imageLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_imageLabelMouseClicked

        File defaultFolder = null;
        String defaultFolderProp = AppPropertiesManager.getInstance().getPropertyString("PDFAddImageViewer.defaultFolder");
        if (StringUtil.isEmpty(defaultFolderProp) == false) {
            defaultFolder = new File(defaultFolderProp);
        }

        OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(
                OpenFileDialog.MODE_SINGLE_SELECTION,
                PDFAddGfxPanel.class.getSimpleName(),
                defaultFolder);

        dialog.setFileFilterManager(ImageFileFilterManager.getInstance());
        dialog.setVisible(true);

        // A null selection leaves everything unchanged.
        File imageFile = dialog.getSelectedFile();
        if (imageFile != null) {
            // The chosen folder is saved before the size check, so even an oversized file that is
            // rejected sets the next starting folder.
            AppPropertiesManager.getInstance().setProperty(
                        "PDFAddImageViewer.defaultFolder",
                        imageFile.getParentFile().getAbsolutePath());


            // Files above MAX_IMAGE_FILE_LENGTH are only logged as a warning and never copied. A
            // 4,194,305-byte file is rejected; a 4,194,304-byte one is accepted.
            if (imageFile.length() <= MAX_IMAGE_FILE_LENGTH) {
                // loadDefaultImage and the restore handler lock the same AppTaskCache instance. So
                // the copy, the read and the cache update here cannot interleave with those
                // methods.
                synchronized (AppTaskCache.getInstance()) {
                    try {
                        // The image is read back from the copy, not from the chosen file, so the
                        // cache and the preview show what is stored on disk. The viewer, however,
                        // is given the chosen file's path.
                        FileUtil.copy(imageFile, userImageOrginalFile);
                        BufferedImage image = ImageIO.read(userImageOrginalFile);
                        // Caching under PDF_GFX_USER_IMAGE lets later instances of this panel
                        // reuse the image through loadDefaultImage without reading the file again.
                        AppTaskCache.getInstance().put(
                                "PDF_GFX_USER_IMAGE", image);

                        setImagePreview(image);
                        pdfViewer.setGfxImage(image, imageFile.getPath());

                    } catch (Exception ex) {
                        // On any failure the copy is deleted. A later load that finds no cached
                        // image then falls back to the default symbol file set up by
                        // ResourceFileHelper.
                        logger.log(Level.SEVERE, null, ex);
                        if (userImageOrginalFile.exists()) {
                            userImageOrginalFile.delete();
                        }
                    }
                }
            } else {
                    logger.log(Level.WARNING, new StringBuilder("Plik '")
                            .append(imageFile.getAbsolutePath())
                            .append("' posiada rozmiar wiekszy niż ")
                            .append(SizeFormat.formatMegabytes(MAX_IMAGE_FILE_LENGTH))
                            .toString());
            }
        }
    }//GEN-LAST:event_imageLabelMouseClicked

    /**
     * Places the area at the document's top-left corner, inset by the margin on both axes, and
     * keeps the current size from getAreaSize. With the top-left point at (40, 20) and a 240 x 120
     * area, the margin is 120 / 6 = 20. The area then starts at (60, 40) in screen pixels, before
     * it is converted to document coordinates.
     */
    private void gfxLeftTopLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_gfxLeftTopLabelMouseClicked
        PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();

        Dimension areaSize = getAreaSize();

        int margin = areaSize.height / GFX_AREA_MARGIN;

        Point startPx = decoder.getDocumentLeftTopPoint();
        RectangleWrapper gfxArea = new RectangleWrapper(startPx, areaSize.width, areaSize.height);

        gfxArea.move(margin, margin);
        gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
        decoder.setGfxArea(gfxArea);

        // Recording the preset lets setEditorParams replay it later. The decoder must already hold
        // gfx info, because the position is written to it without a null check.
        decoder.getGfxInfo().setEditorPosition(PDFGfxInfo.EditorAppPosition.LeftTop);

        decoder.repaint();
    }//GEN-LAST:event_gfxLeftTopLabelMouseClicked

    /**
     * Starts from the document's bottom-right point with the width and height negated; every other
     * preset starts from a top-left point. The area is then shifted by minus the margin on both
     * axes. A 240 x 125 area gives a margin of 125 / 6 = 20, because integer division drops the
     * remainder.
     */
    private void gfxRightBottomLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_gfxRightBottomLabelMouseClicked
        PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();

        Dimension areaSize = getAreaSize();

        int margin = areaSize.height / GFX_AREA_MARGIN;

        Point startPx = decoder.getDocumentRightBottomPoint();
        RectangleWrapper gfxArea = new RectangleWrapper(startPx, -areaSize.width, -areaSize.height);
        gfxArea.move(-margin, -margin);
        gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
        decoder.setGfxArea(gfxArea);
        decoder.getGfxInfo().setEditorPosition(PDFGfxInfo.EditorAppPosition.RightBottom);

        decoder.repaint();
    }//GEN-LAST:event_gfxRightBottomLabelMouseClicked

    /**
     * Centres the area horizontally at the top edge and moves it down by the margin. With the
     * centre at x = 340 and a width of 240, the area starts at x = 220. An odd width loses half a
     * pixel: 241 / 2 = 120.
     */
    private void gfxTopLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_gfxTopLabelMouseClicked
        PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();

        Dimension areaSize = getAreaSize();

        int margin = areaSize.height / GFX_AREA_MARGIN;

        Point leftTopPoint = decoder.getDocumentLeftTopPoint();
        Point centerPoint = decoder.getDocumentCenterPoint();

        Point startPx = new Point(centerPoint.x - (areaSize.width / 2), leftTopPoint.y);
        RectangleWrapper gfxArea = new RectangleWrapper(startPx, areaSize.width, areaSize.height);

        gfxArea.move(0, margin);
        gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
        decoder.setGfxArea(gfxArea);

        decoder.getGfxInfo().setEditorPosition(PDFGfxInfo.EditorAppPosition.Top);

        decoder.repaint();
    }//GEN-LAST:event_gfxTopLabelMouseClicked

    /**
     * Aligns the area's right side with the document's right edge and its top with the top edge,
     * then moves it left and down by the margin. A right edge at 640 and a 240-wide area give x =
     * 400, and a margin of 20 moves it to 380.
     */
    private void gfxRightTopLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_gfxRightTopLabelMouseClicked
        PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();

        Dimension areaSize = getAreaSize();

        int margin = areaSize.height / GFX_AREA_MARGIN;

        Point leftTopPoint = decoder.getDocumentLeftTopPoint();
        Point rightBottomPoint = decoder.getDocumentRightBottomPoint();
        Point startPx = new Point(rightBottomPoint.x - areaSize.width, leftTopPoint.y);
        RectangleWrapper gfxArea = new RectangleWrapper(startPx, areaSize.width, areaSize.height);

        gfxArea.move(-margin, margin);
        gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
        decoder.setGfxArea(gfxArea);

        decoder.getGfxInfo().setEditorPosition(PDFGfxInfo.EditorAppPosition.RightTop);

        decoder.repaint();
    }//GEN-LAST:event_gfxRightTopLabelMouseClicked

    /**
     * Puts the area against the left edge, centred vertically, then moves it right by the margin
     * only. With the centre at y = 420 and a height of 120, the top is at 360.
     */
    private void gfxLeftCenterLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_gfxLeftCenterLabelMouseClicked
        PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();

        Dimension areaSize = getAreaSize();

        int margin = areaSize.height / GFX_AREA_MARGIN;

        Point leftTopPoint = decoder.getDocumentLeftTopPoint();
        Point centerPoint = decoder.getDocumentCenterPoint();
        Point startPx = new Point(leftTopPoint.x, centerPoint.y - (areaSize.height / 2));
        RectangleWrapper gfxArea = new RectangleWrapper(startPx, areaSize.width, areaSize.height);

        gfxArea.move(margin, 0);
        gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
        decoder.setGfxArea(gfxArea);

        decoder.getGfxInfo().setEditorPosition(PDFGfxInfo.EditorAppPosition.LeftCenter);

        decoder.repaint();
    }//GEN-LAST:event_gfxLeftCenterLabelMouseClicked

    /**
     * Centres the area on the document's centre point with no margin. A centre of (340, 420) and a
     * 240 x 120 area give a top-left corner of (220, 360).
     */
    private void gfxCenterLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_gfxCenterLabelMouseClicked
        PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();

        Dimension areaSize = getAreaSize();

        Point centerPoint = decoder.getDocumentCenterPoint();
        Point startPx = new Point(centerPoint.x - (areaSize.width / 2), centerPoint.y - (areaSize.height / 2));
        RectangleWrapper gfxArea = new RectangleWrapper(startPx, areaSize.width, areaSize.height);

        gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
        decoder.setGfxArea(gfxArea);

        decoder.getGfxInfo().setEditorPosition(PDFGfxInfo.EditorAppPosition.Center);

        decoder.repaint();
    }//GEN-LAST:event_gfxCenterLabelMouseClicked

    /**
     * Aligns the right side with the document's right edge, centred vertically, then moves the
     * area left by the margin. Only the x of the document's right-bottom point is used.
     */
    private void gfxRightCenterLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_gfxRightCenterLabelMouseClicked
        PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();

        Dimension areaSize = getAreaSize();

        int margin = areaSize.height / GFX_AREA_MARGIN;

        Point rightTopPoint = decoder.getDocumentRightBottomPoint();
        Point centerPoint = decoder.getDocumentCenterPoint();
        Point startPx = new Point(rightTopPoint.x - areaSize.width, centerPoint.y - (areaSize.height / 2));
        RectangleWrapper gfxArea = new RectangleWrapper(startPx, areaSize.width, areaSize.height);

        gfxArea.move(-margin, 0);
        gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
        decoder.setGfxArea(gfxArea);

        decoder.getGfxInfo().setEditorPosition(PDFGfxInfo.EditorAppPosition.RightCenter);

        decoder.repaint();
    }//GEN-LAST:event_gfxRightCenterLabelMouseClicked

    /**
     * Puts the area against the left and bottom edges, then moves it right and up by the margin. A
     * bottom edge at 820 and a height of 120 give y = 700, and a margin of 20 lifts it to 680.
     */
    private void gfxLeftBottomLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_gfxLeftBottomLabelMouseClicked
        PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();

        Dimension areaSize = getAreaSize();

        int margin = areaSize.height / GFX_AREA_MARGIN;

        Point leftTopPoint = decoder.getDocumentLeftTopPoint();
        Point rightTopPoint = decoder.getDocumentRightBottomPoint();
        Point startPx = new Point(leftTopPoint.x, rightTopPoint.y - areaSize.height);
        RectangleWrapper gfxArea = new RectangleWrapper(startPx, areaSize.width, areaSize.height);

        gfxArea.move(margin, -margin);
        gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
        decoder.setGfxArea(gfxArea);

        decoder.getGfxInfo().setEditorPosition(PDFGfxInfo.EditorAppPosition.LeftBottom);

        decoder.repaint();
    }//GEN-LAST:event_gfxLeftBottomLabelMouseClicked

    /**
     * Centres the area horizontally on the bottom edge and lifts it by the margin. It records the
     * Bottom position, which setEditorParams maps back to this handler.
     */
    private void gfxCenterBottomLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_gfxCenterBottomLabelMouseClicked
        PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();

        Dimension areaSize = getAreaSize();

        int margin = areaSize.height / GFX_AREA_MARGIN;

        Point centerPoint = decoder.getDocumentCenterPoint();
        Point rightTopPoint = decoder.getDocumentRightBottomPoint();
        Point startPx = new Point(centerPoint.x - (areaSize.width / 2), rightTopPoint.y - areaSize.height);
        RectangleWrapper gfxArea = new RectangleWrapper(startPx, areaSize.width, areaSize.height);

        gfxArea.move(0, -margin);
        gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());
        decoder.setGfxArea(gfxArea);

        decoder.getGfxInfo().setEditorPosition(PDFGfxInfo.EditorAppPosition.Bottom);

        decoder.repaint();
    }//GEN-LAST:event_gfxCenterBottomLabelMouseClicked

    /**
     * Acts only when the decoder is currently vertical, so a second click on the selected button,
     * or a replay into the same orientation, changes nothing. The decoder and the gfx info are
     * both updated, so the choice can be replayed.
     */
    private void orientationHorizontalButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_orientationHorizontalButtonActionPerformed
        if (pdfViewer.getPDFDecoder().getGfxOrientation() == PDFGfxDecoder.GfxOrientation.Vertical) {
            pdfViewer.getPDFDecoder().setGfxOrientation(PDFGfxDecoder.GfxOrientation.Horizontal);
            pdfViewer.getPDFDecoder().getGfxInfo().setEditorOrientation(PDFGfxInfo.EditorOrientation.Horizontal);
        }
}//GEN-LAST:event_orientationHorizontalButtonActionPerformed

    /**
     * Mirror of the horizontal handler: it switches only from horizontal and records Vertical in
     * the gfx info.
     */
    private void orientationVerticalButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_orientationVerticalButtonActionPerformed
        if (pdfViewer.getPDFDecoder().getGfxOrientation() == PDFGfxDecoder.GfxOrientation.Horizontal) {
            pdfViewer.getPDFDecoder().setGfxOrientation(PDFGfxDecoder.GfxOrientation.Vertical);
            pdfViewer.getPDFDecoder().getGfxInfo().setEditorOrientation(PDFGfxInfo.EditorOrientation.Vertical);
        }
}//GEN-LAST:event_orientationVerticalButtonActionPerformed

    /**
     * Does nothing until the decoder holds gfx info with an area. The area is converted to screen
     * pixels at the current scaling, given the decoder's default size there, and converted back.
     * The stored area thus stays in document coordinates while the size is applied in screen
     * pixels. Default is recorded so setEditorParams can replay it.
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
            decoder.getGfxInfo().setEditorAreaSize(PDFGfxInfo.EditorAreaSize.Default);

            decoder.repaint();
        }
}//GEN-LAST:event_defaultAreaSizeButtonActionPerformed

    /**
     * Same steps as the default-size handler, but with the decoder's minimum size, and Minimum is
     * recorded instead.
     */
    private void minimumAreaSizeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_minimumAreaSizeButtonActionPerformed
        PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();
        if (decoder.getGfxInfo() != null && decoder.getGfxInfo().getGfxArea() != null) {
            Dimension areaSize = decoder.getMinimumAreaSize();

            RectangleWrapper gfxArea = decoder.getGfxInfo().getGfxArea();
            gfxArea = decoder.convertDocument2Screen(gfxArea, decoder.getScaling());
            gfxArea.setSize(areaSize);
            gfxArea = decoder.convertScreen2document(gfxArea, decoder.getScaling());

            decoder.setGfxArea(gfxArea);
            decoder.getGfxInfo().setEditorAreaSize(PDFGfxInfo.EditorAreaSize.Minimum);

            decoder.repaint();
        }
}//GEN-LAST:event_minimumAreaSizeButtonActionPerformed

    /**
     * Restores the default symbol: it deletes the user's copy, calls
     * ResourceFileHelper.initResourceFiles, then reads the same path. That read relies on
     * initResourceFiles having put a file there. Failures are logged without the exception.
     */
    private void defaultImageLabelMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_defaultImageLabelMouseClicked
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
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Problem z przywróceniem domyślnego symbolu graficznego dla podpisu.");
        }
    }//GEN-LAST:event_defaultImageLabelMouseClicked

    /**
     * Scales the image to the preview label's current size. Before layout, such as during the
     * constructor, the label measures 0 x 0, so the preferred 248 x 106 from initComponents is
     * used instead.
     */
    private void setImagePreview(final BufferedImage image) {
        Dimension imageSize = imageLabel.getSize();
        if (imageSize.width == 0 || imageSize.height == 0) {
            imageSize = imageLabel.getPreferredSize();
        }

        BufferedImage scaledImage = PDFGfxHelper.scaleImage(image, imageSize);
        imageLabel.setIcon(new javax.swing.ImageIcon(scaledImage));
    }

    /**
     * Shows the image cached under PDF_GFX_USER_IMAGE. When none is cached, it shows the image
     * from the symbol file and caches it for later panels. A missing file, or one above
     * MAX_IMAGE_FILE_LENGTH such as a 5,000,000-byte file, is first replaced through
     * ResourceFileHelper.initResourceFiles.
     */
    private void loadDefaultImage() {
        synchronized (AppTaskCache.getInstance()) {
            BufferedImage image = (BufferedImage)
                    AppTaskCache.getInstance().get("PDF_GFX_USER_IMAGE");

            if (image == null) {
                if (userImageOrginalFile.exists() == false) {
                    ResourceFileHelper.initResourceFiles();
                } else {
                    if (userImageOrginalFile.length() > MAX_IMAGE_FILE_LENGTH) {
                        userImageOrginalFile.delete();
                        ResourceFileHelper.initResourceFiles();
                    }
                }

                // Checked again after the replacement step. If the file is still missing, no image
                // is set and nothing is logged.
                if (userImageOrginalFile.exists() == true) {
                    try {
                        image = ImageIO.read(userImageOrginalFile);
                        AppTaskCache.getInstance().put("PDF_GFX_USER_IMAGE", image);

                        setImagePreview(image);
                        pdfViewer.setGfxImage(image, userImageOrginalFile.getPath());
                    } catch (Exception ex) {
                        logger.log(Level.SEVERE, null, ex);
                    }
                }
            } else {
                // A cached image skips the file checks entirely and is shown with the symbol
                // file's path.
                try {
                    setImagePreview(image);
                    pdfViewer.setGfxImage(image, userImageOrginalFile.getPath());
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Returns the size, in screen pixels at the current scaling, that the position presets use.
     * When a gfx area exists its size is kept, so choosing a new preset keeps the user's size;
     * otherwise the decoder's default size is used.
     */
    private Dimension getAreaSize() {
        Dimension areaSize;
        PDFGfxDecoder decoder = pdfViewer.getPDFDecoder();
        if (decoder.getGfxInfo() != null && decoder.getGfxInfo().getGfxArea() != null) {
            RectangleWrapper screenAreaTmp = decoder.convertDocument2Screen(
                    decoder.getGfxInfo().getGfxArea(), decoder.getScaling());
            areaSize = screenAreaTmp.getSize();

        } else {
            areaSize = decoder.getDefaultAreaSize();
        }
        return areaSize;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton acceptButton;
    private javax.swing.JPanel areaSizePanel;
    private javax.swing.ButtonGroup buttonOrientationGroup;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton defaultAreaSizeButton;
    private javax.swing.JLabel defaultImageLabel;
    private javax.swing.JPanel documentPanel;
    private javax.swing.JLabel gfxCenterBottomLabel;
    private javax.swing.JLabel gfxCenterLabel;
    private javax.swing.JLabel gfxLeftBottomLabel;
    private javax.swing.JLabel gfxLeftCenterLabel;
    private javax.swing.JLabel gfxLeftTopLabel;
    private javax.swing.JLabel gfxRightBottomLabel;
    private javax.swing.JLabel gfxRightCenterLabel;
    private javax.swing.JLabel gfxRightTopLabel;
    private javax.swing.JLabel gfxTopLabel;
    private javax.swing.JLabel imageLabel;
    private javax.swing.JLabel imageMsgLabel;
    private javax.swing.JPanel imagePanel;
    private javax.swing.JButton minimumAreaSizeButton;
    private javax.swing.JToggleButton orientationHorizontalButton;
    private javax.swing.JPanel orientationPanel;
    private javax.swing.JToggleButton orientationVerticalButton;
    private javax.swing.JPanel positionGfxButtonPanel;
    private javax.swing.JPanel positionGfxCenterPanel;
    private javax.swing.JLabel positionMsgLabel;
    private javax.swing.JPanel positionPanel;
    private javax.swing.JPanel rightPanel;
    // End of variables declaration//GEN-END:variables
}
