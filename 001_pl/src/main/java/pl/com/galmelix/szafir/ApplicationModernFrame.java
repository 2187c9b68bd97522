/*
 * Builds the program's main window: a dark outer panel holds a bordered inner panel, whose layered
 * pane stacks a language-specific background image under twelve image buttons. Most buttons close
 * any open sub-button pair and pass the click to actionExecutor. The assistant and encryption
 * buttons instead toggle a pair of smaller buttons placed to their right. The frame size comes
 * from stored properties and is corrected on resize so that panelA ends up WINDOW_X by WINDOW_Y,
 * with the result saved back. The constructor's call order matters because each step uses
 * components the previous one created.
 */
package pl.com.galmelix.szafir;

import java.awt.Dimension;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;

import pl.com.galmelix.szafir.config.AppPropertiesManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.ImageButton;
import pl.com.galmelix.util.OSHelper;

/**
 * Glówne okno Szafira.
 */
public class ApplicationModernFrame extends AbstractApplicationFrame {

    /**
     * Target width and height for panelA, checked in formComponentResized; initPositionMainPanel
     * also uses them as the size of panelB.
     */
    private static final int WINDOW_X = 700;
    private static final int WINDOW_Y = 500;
    /**
     * File name of the background, looked up inside the language folder that initGUI builds.
     */
    private static final String BG_IMAGE = "main.jpg";
    /**
     * Every button field stays null until initGUI runs and gets a fresh instance each time initGUI
     * runs again from updateLang, so no code may touch them earlier.
     */
    private ImageButton signingButton = null;
    private ImageButton verifingButton = null;
    private ImageButton timestampingButton = null;
    private ImageButton assistantButton = null;
    private ImageButton configButton = null;
    private ImageButton encryptionButton = null;
    private ImageButton infoButton = null;
    private ImageButton helpButton = null;
    private ImageButton assistantSigningButton = null;
    private ImageButton assistantVerifingButton = null;
    private ImageButton encryptMinButton = null;
    private ImageButton decryptMinButton = null;
    private final static Logger logger = Logger.getLogger(ApplicationModernFrame.class.getName());
    private javax.swing.JLabel backgroundLabel;
    private javax.swing.JLayeredPane layeredPane;
    private javax.swing.JPanel panelA;
    private javax.swing.JPanel panelB;

    /**
     * initComponents must come first, since it creates the panels and the layered pane that the
     * later steps position and fill. setRes2Component must come last, because only initGUI creates
     * the buttons it names.
     */
    ApplicationModernFrame(ApplicationFrameActionExecutor actionExecutor) {
        super(actionExecutor);
        initComponents();
        initFrameSize();
        setLocationByScreen();
        initPositionMainPanel();
        initGUI();

        setRes2Component();

    }

    private void setRes2Component() {

        // Gives each image-only button a name that assistive technologies can read, since the
        // buttons carry no text of their own.
        signingButton.getAccessibleContext().setAccessibleName("podpisz");
        verifingButton.getAccessibleContext().setAccessibleName("weryfikuj");
        timestampingButton.getAccessibleContext().setAccessibleName("oznakuj czasem");
        assistantButton.getAccessibleContext().setAccessibleName("kreator");
        assistantSigningButton.getAccessibleContext().setAccessibleName("kreator podpisu");
        assistantVerifingButton.getAccessibleContext().setAccessibleName("kreator weryfikacji");
        encryptionButton.getAccessibleContext().setAccessibleName("szyfrowanie");
        encryptMinButton.getAccessibleContext().setAccessibleName("szyfruj");
        decryptMinButton.getAccessibleContext().setAccessibleName("odszyfruj");

        configButton.getAccessibleContext().setAccessibleName("konfiguracja");
        infoButton.getAccessibleContext().setAccessibleName("info");
        helpButton.getAccessibleContext().setAccessibleName("pomoc");
    }

    /**
     * Pins the frame to the saved width and height by making the minimum, maximum, current and
     * preferred sizes equal. If either property lookup throws, the exception is swallowed and the
     * frame keeps the size pack() gave it in initComponents.
     */
    private void initFrameSize() {
        AppPropertiesManager appPropManager = AppPropertiesManager.getInstance();
        try {
            int x = appPropManager.getPropertyInt("ApplicationFrame.width");
            int y = appPropManager.getPropertyInt("ApplicationFrame.height");

            Dimension frameSize = new Dimension(x, y);
            setMinimumSize(frameSize);
            setMaximumSize(frameSize);
            setSize(frameSize);
            setPreferredSize(frameSize);

        } catch (Exception exx) {
        }
    }

    private void initPositionMainPanel() {
        // panelA has a null layout, so these bounds alone place panelB. They replace the (50, 5,
        // 700, 570) set in initComponents and cut panelB to 700 by 500 at the top-left corner.
        panelB.setBounds(0, 0, WINDOW_X, WINDOW_Y);
    }

    private void initGUI() {
        // Main column geometry: buttons are 210 by 40 at x 36, starting at y 50, with a 13 px gap;
        // sub-buttons are 113 by 26.
        int buttonWidth = 210;
        int buttonHeight = 40;
        int buttonWidth2 = 113;
        int buttonHeight2 = 26;
        int x = 36;
        int y = 50;
        int dy = 13;
        //=========================
        // przycisk podpisz
        //=========================
        signingButton = createImageButton("signingButtonA.png", "signingButtonB.png", "signingButtonC.png");
        signingButton.setBounds(x, y, buttonWidth, buttonHeight);
        signingButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (TechConfigManager.getInstance().isDebugMode()) {
                    logger.log(Level.CONFIG, "ApplicationModernFrame.signingButton -> actionPerformed()");
                }
                // Closing any open sub-button pair before delegating means a pair never stays
                // shown behind whatever the action opens.
                hideMinButton();
                actionExecutor.signing();
            }
        });
        //=========================
        // przycisk weryfikuj
        //=========================
        verifingButton = createImageButton("verifingButtonA.png", "verifingButtonB.png", "verifingButtonC.png");
        // Each main button sits one height plus one gap below the last: 50, 103, 156, then 209 for
        // assistant, 262 for encryption and 315 for config.
        y += buttonHeight + dy;
        verifingButton.setBounds(x, y, buttonWidth, buttonHeight);
        verifingButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (TechConfigManager.getInstance().isDebugMode()) {
                    logger.log(Level.CONFIG, "ApplicationModernFrame.verifingButton -> actionPerformed()");
                }
                hideMinButton();
                actionExecutor.verifing();
            }
        });
        //=========================
        // przycisk oznakuj czasem
        //=========================
        timestampingButton = createImageButton("timestampingButtonA.png", "timestampingButtonB.png", "timestampingButtonC.png");
        y += buttonHeight + dy;
        timestampingButton.setBounds(x, y, buttonWidth, buttonHeight);
        timestampingButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (TechConfigManager.getInstance().isDebugMode()) {
                    logger.log(Level.CONFIG, "ApplicationModernFrame.timestampingButton -> actionPerformed()");
                }
                hideMinButton();
                actionExecutor.timestamping();
            }
        });
        //=========================
        // przycisk asystent
        //=========================
        assistantButton = createImageButton("assistantButtonA.png", "assistantButtonB.png", "assistantButtonC.png");
        y += buttonHeight + dy;
        assistantButton.setBounds(x, y, buttonWidth, buttonHeight);
        assistantButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    if (TechConfigManager.getInstance().isDebugMode()) {
                        logger.log(Level.CONFIG, "ApplicationModernFrame.assistantButton -> actionPerformed()");
                    }

                    // Hiding the encryption pair and flipping both assistant buttons together
                    // keeps the two in step, so at most one pair is ever visible.
                    encryptMinButton.setVisible(false);
                    decryptMinButton.setVisible(false);
                    assistantSigningButton.setVisible(!assistantSigningButton.isVisible());
                    assistantVerifingButton.setVisible(!assistantVerifingButton.isVisible());
                    // All buttons share DEFAULT_LAYER, so only their position within that layer
                    // decides which one paints on top. The loop repeats the same two moves and
                    // leaves the signing sub-button frontmost.
                    layeredPane.updateUI();
                    for (int i = 0; i < layeredPane.getComponentCount(); i++) {
                        layeredPane.moveToFront(assistantVerifingButton);
                        layeredPane.moveToFront(assistantSigningButton);
                    }
                    // Focus is requested for the lower button first and the upper one last, so the
                    // final request targets assistantSigningButton.
                    assistantVerifingButton.requestFocus();
                    assistantSigningButton.requestFocus();


                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "", ex);
                }

            }
        });
        //========================================
        // przycisk ddo arkusza - kreator podpisu
        //========================================
        assistantSigningButton = createImageButton("assistantSigningButtonA.png", "assistantSigningButtonB.png", "assistantSigningButtonC.png");
        // Sub-buttons sit 16 px right of the main column, at x = 36 + 210 + 16 = 262. The upper
        // one's y is 209 + 20 - 26 - 4 = 199, so it ends at 225, 4 px above the assistant button's
        // midpoint at 229.
        assistantSigningButton.setBounds(x + buttonWidth + 16, y + (buttonHeight / 2) - buttonHeight2 - 4, buttonWidth2, buttonHeight2);
        assistantSigningButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    if (TechConfigManager.getInstance().isDebugMode()) {
                        logger.log(Level.CONFIG, "ApplicationModernFrame.assistantSigningButton -> actionPerformed()");
                    }
                    hideMinButton();
                    actionExecutor.signingAssistant();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "", ex);
                }

            }
        });
        //========================================
        // przycisk do arkusza - kreator weryfikacji
        //========================================
        assistantVerifingButton = createImageButton("assistantVerifingButtonA.png", "assistantVerifingButtonB.png", "assistantVerifingButtonC.png");
        // The lower one starts at 209 + 20 + 4 = 233, leaving an 8 px gap centred on the main
        // button.
        assistantVerifingButton.setBounds(x + buttonWidth + 16, y + (buttonHeight / 2) + 4, buttonWidth2, buttonHeight2);
        assistantVerifingButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    if (TechConfigManager.getInstance().isDebugMode()) {
                        logger.log(Level.CONFIG, "ApplicationModernFrame.assistantVerifingButton -> actionPerformed()");
                    }
                    hideMinButton();
                    actionExecutor.verifingAssistant();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "", ex);
                }
            }
        });
        //=========================
        // przycisk szyfrowanie
        //=========================
        encryptionButton = createImageButton("encryptionButtonA.png", "encryptionButtonB.png", "encryptionButtonC.png");
        y += buttonHeight + dy;
        encryptionButton.setFocusable(true);
        encryptionButton.setBounds(x, y, buttonWidth, buttonHeight);
        encryptionButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    if (TechConfigManager.getInstance().isDebugMode()) {
                        logger.log(Level.CONFIG, "ApplicationModernFrame.encryptionButton -> actionPerformed()");
                    }

                    // Mirror of the assistant toggle: this hides the other pair, then flips the
                    // encrypt/decrypt pair together.
                    assistantSigningButton.setVisible(false);
                    assistantVerifingButton.setVisible(false);
                    encryptMinButton.setVisible(!encryptMinButton.isVisible());
                    decryptMinButton.setVisible(!decryptMinButton.isVisible());
                    layeredPane.updateUI();
                    for (int i = 0; i < layeredPane.getComponentCount(); i++) {
                        layeredPane.moveToFront(decryptMinButton);
                        layeredPane.moveToFront(encryptMinButton);
                    }
                    decryptMinButton.requestFocus();
                    encryptMinButton.requestFocus();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "", ex);
                }
            }
        });
        //--------------------
        //przycisk encrypt
        //--------------------
        encryptMinButton = createImageButton("encryptMinButtonA.png", "encryptMinButtonB.png", "encryptMinButtonC.png");
        // Same placement formula as the assistant pair, now with y = 262, which gives tops of 252
        // and 286.
        encryptMinButton.setBounds(x + buttonWidth + 16, y + (buttonHeight / 2) - buttonHeight2 - 4, buttonWidth2, buttonHeight2);
        encryptMinButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    if (TechConfigManager.getInstance().isDebugMode()) {
                        logger.log(Level.CONFIG, "ApplicationModernFrame.encryptMinButton -> actionPerformed()");
                    }
                    hideMinButton();
                    actionExecutor.encrypt();

                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "", ex);
                }
            }
        });

        //--------------------
        //przycisk decrypt
        //--------------------
        decryptMinButton = createImageButton("decryptMinButtonA.png", "decryptMinButtonB.png", "decryptMinButtonC.png");
        decryptMinButton.setBounds(x + buttonWidth + 16, y + (buttonHeight / 2) + 4, buttonWidth2, buttonHeight2);
        decryptMinButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    if (TechConfigManager.getInstance().isDebugMode()) {
                        logger.log(Level.CONFIG, "ApplicationModernFrame.decryptMinButton -> actionPerformed()");
                    }
                    hideMinButton();
                    actionExecutor.decrypt();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "", ex);
                }
            }
        });


        //=========================
        // przycisk konfiguracja
        //=========================
        configButton = createImageButton("configButtonA.png", "configButtonB.png", "configButtonC.png");
        y += buttonHeight + dy;
        configButton.setBounds(x, y, buttonWidth, buttonHeight);
        configButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    if (TechConfigManager.getInstance().isDebugMode()) {
                        logger.log(Level.CONFIG, "ApplicationModernFrame.configButton -> actionPerformed()");
                    }
                    hideMinButton();
                    actionExecutor.config();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "", ex);
                }

            }
        });
        //=========================
        // przycisk info
        //=========================
        buttonWidth = 27;
        buttonHeight = 27;

        x = 590;
        // This places the icon row 13 px below config's top, at y = 315 + 13 = 328, with info at x
        // = 590.
        y += 13;
        infoButton = createImageButton("infoButtonA.png", "infoButtonB.png", "infoButtonC.png");
        infoButton.setBounds(x, y, buttonWidth, buttonHeight);
        infoButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    if (TechConfigManager.getInstance().isDebugMode()) {
                        logger.log(Level.CONFIG, "ApplicationModernFrame.infoButton -> actionPerformed()");
                    }
                    hideMinButton();
                    actionExecutor.info();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "", ex);
                }

            }
        });
        //=========================
        // przycisk pomoc
        //=========================
        helpButton = createImageButton("helpButtonA.png", "helpButtonB.png", "helpButtonC.png");
        // Help goes one width plus 8 px to the right: 590 + 27 + 8 = 625.
        x += buttonWidth + 8;
        helpButton.setBounds(x, y, buttonWidth, buttonHeight);
        helpButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                    if (TechConfigManager.getInstance().isDebugMode()) {
                        logger.log(Level.CONFIG, "ApplicationModernFrame.helpButton -> actionPerformed()");
                    }
                    hideMinButton();
                    actionExecutor.help();
                } catch (Exception ex) {
                    logger.log(Level.SEVERE, "", ex);
                }

            }
        });
        // Clearing the pane drops the previous background and buttons. Without it, a second
        // initGUI run from updateLang would stack old and new buttons on top of each other.
        layeredPane.removeAll();

        // The folder name is the lower-cased enum constant name of the active language, so image
        // folders must be named to match.
        String lang = ConfigManager.getInstance().getGlobalParams().getActiveLanguage().name().toLowerCase();

        String path = "appframe/modern/" + lang + "/";

        // This replaces the icon initComponents loaded from its fixed folder with the one for the
        // current language.
        ImageIcon mainImage = ResourceManager.getImageByRelativePath(path + BG_IMAGE);
        backgroundLabel.setIcon(mainImage);
        layeredPane.add(backgroundLabel);

        // The background was added first. All buttons go into the same layer, so their stacking is
        // settled purely by order within the layer.
        layeredPane.add(signingButton, JLayeredPane.DEFAULT_LAYER);
        layeredPane.add(verifingButton, JLayeredPane.DEFAULT_LAYER);
        layeredPane.add(timestampingButton, JLayeredPane.DEFAULT_LAYER);
        layeredPane.add(assistantButton, JLayeredPane.DEFAULT_LAYER);
        layeredPane.add(configButton, JLayeredPane.DEFAULT_LAYER);
        layeredPane.add(encryptionButton, JLayeredPane.DEFAULT_LAYER);
        layeredPane.add(infoButton, JLayeredPane.DEFAULT_LAYER);
        layeredPane.add(helpButton, JLayeredPane.DEFAULT_LAYER);

        layeredPane.add(assistantSigningButton, JLayeredPane.DEFAULT_LAYER);
        layeredPane.add(assistantVerifingButton, JLayeredPane.DEFAULT_LAYER);

        layeredPane.add(encryptMinButton, JLayeredPane.DEFAULT_LAYER);
        layeredPane.add(decryptMinButton, JLayeredPane.DEFAULT_LAYER);

        // Sends the background behind every button in its layer. Repeating the move leaves the
        // same result.
        for (int i = 0; i < layeredPane.getComponentCount(); i++) {
            layeredPane.moveToBack(backgroundLabel);
        }
        signingButton.requestFocus();
        // Sub-button pairs always start hidden; only the assistant or encryption button reveals
        // them.
        hideMinButton();
    }

    private void hideMinButton() {

        assistantSigningButton.setVisible(false);
        assistantVerifingButton.setVisible(false);
        encryptMinButton.setVisible(false);
        decryptMinButton.setVisible(false);
    }

    /**
     * Loads the three images for one button from the current language folder and passes them to
     * ImageButton in the order given. The language is read on each call, so buttons built after a
     * language change pick up the new folder.
     */
    private ImageButton createImageButton(String upImageRes, String downImageRes, String focusImageRes) {

        String lang = ConfigManager.getInstance().getGlobalParams().getActiveLanguage().name().toLowerCase();
        String path = "appframe/modern/" + lang + "/";

        ImageIcon upImage = ResourceManager.getImageByRelativePath(path + upImageRes);
        ImageIcon downImage = ResourceManager.getImageByRelativePath(path + downImageRes);
        ImageIcon focusImage = ResourceManager.getImageByRelativePath(path + focusImageRes);

        ImageButton imageButton = new ImageButton(upImage, downImage, focusImage);
        imageButton.setFocusable(true);
        return imageButton;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // panelA is the full-window backdrop, panelB the bordered frame around the layered pane,
        // and backgroundLabel the image underneath every button.
        panelA = new javax.swing.JPanel();
        panelB = new javax.swing.JPanel();
        layeredPane = new javax.swing.JLayeredPane();
        backgroundLabel = new javax.swing.JLabel();

        // Closing the window ends the whole process.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // initFrameSize later overrides this minimum when the stored size can be read.
        setMinimumSize(new java.awt.Dimension(800, 600));
        addComponentListener(new java.awt.event.ComponentAdapter() {

            public void componentResized(java.awt.event.ComponentEvent evt) {
                formComponentResized(evt);
            }
        });

        // A one-cell grid stretches panelA over the whole content pane. panelA's size therefore
        // follows the frame size, which formComponentResized relies on.
        getContentPane().setLayout(new java.awt.GridLayout(1, 1));

        panelA.setBackground(new java.awt.Color(19, 25, 57));
        // A null layout means panelB keeps whatever bounds are set explicitly.
        panelA.setLayout(null);

        panelB.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(0, 0, 0)));
        panelB.setMinimumSize(new java.awt.Dimension(700, 570));
        panelB.setPreferredSize(new java.awt.Dimension(700, 570));
        // The one-cell grid makes the layered pane fill panelB. The layered pane itself places its
        // children only by their bounds.
        panelB.setLayout(new java.awt.GridLayout(1, 1));

        backgroundLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // Starting icon from a fixed classpath location, shown until initGUI loads the
        // language-specific image.
        backgroundLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/appframe/modern/pl/main.jpg"))); // NOI18N
        backgroundLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        backgroundLabel.setBounds(0, 0, 700, 570);
        layeredPane.add(backgroundLabel, javax.swing.JLayeredPane.DEFAULT_LAYER);

        panelB.add(layeredPane);

        panelA.add(panelB);
        panelB.setBounds(50, 5, 700, 570);

        getContentPane().add(panelA);

        pack();
    }

    /**
     * Adjusts the frame so that panelA becomes exactly WINDOW_X by WINDOW_Y. For example, if the
     * frame is 740 by 560 and panelA is 720 by 510, the frame becomes 740 - 20 = 720 by 560 - 10 =
     * 550. Once panelA matches, the check does nothing.
     */
    private void formComponentResized(java.awt.event.ComponentEvent evt) {
        if (panelA.getWidth() != WINDOW_X || panelA.getHeight() != WINDOW_Y) {
            Dimension frameSize = new Dimension(getWidth() - (panelA.getWidth() - WINDOW_X), getHeight() - (panelA.getHeight() - WINDOW_Y));
            setMinimumSize(frameSize);
            setMaximumSize(frameSize);
            setSize(frameSize);
            setPreferredSize(frameSize);
            // Changing the size can move the window off-centre, so it is placed again relative to
            // the screen.
            setLocationByScreen();

            // The corrected size is stored, so the next start's initFrameSize opens at it
            // directly.
            AppPropertiesManager appPropManager = AppPropertiesManager.getInstance();
            appPropManager.setProperty("ApplicationFrame.width", getWidth());
            appPropManager.setProperty("ApplicationFrame.height", getHeight());
            appPropManager.saveProperties();
        }
    }

    @Override
    public void dispose() {
        // MainFrameFactory is told before the frame's own resources are released.
        MainFrameFactory.disposeMainFrame();
        super.dispose();
    }
    @Override
    public void updateLang() {
        // Rebuilding through initGUI swaps every button and the background for the new language's
        // images. Repainting and the menu bar's updateUI then refresh what is already on screen.
        super.updateLang();
        initGUI();
        this.update(this.getGraphics());
        this.getJMenuBar().updateUI();
    }

    @Override
    public void setVisible(boolean bln) {
        super.setVisible(bln);

        // On macOS the size correction also runs once the window is shown. The event argument is
        // never read, so passing null is harmless.
        if (OSHelper.isMac()) {
            formComponentResized(null);
        }

    }
}
