/*
 * Shows a fixed 700x500 splash image with an HTML table of application, operating system, JVM,
 * folder and heap details drawn over it. The constructor builds the components first, then fills
 * the overlay label with the table from getDetails and brings it in front of the image. It then
 * logs a memory report and packs the dialog. A resize listener keeps resizing the dialog until the
 * content panel is exactly 700x500, whatever the window decorations take.
 */
package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Properties;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.HTMLAttributes;
import pl.com.galmelix.util.MemoryReporter;
import pl.com.galmelix.files.SizeFormat;
import pl.com.galmelix.util.html.HTMLBuilder;
import pl.com.galmelix.util.html.HTMLSizeAttributes;
import pl.com.galmelix.util.html.HTMLTableAttributes;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Zawiera informacje nt. aktualnie uruchomionego środowiska i aplikacji.
 */
public class AboutDialog extends AbstractDialog
{
    private static final Logger logger = Logger.getLogger(AboutDialog.class.getName());
    private JPanel contentPanel;
    private JLayeredPane layeredPane;
    private JLabel splashLabel;
    private JLabel versionLabel;

    /**
     * The order matters: initComponents must run before anything else here, because the later
     * steps use the labels and layered pane it creates.
     */
    AboutDialog(Frame parent, boolean modal) {
        super(parent, modal);

        initComponents();
        setIconImage(ResourceManager.getImageByRelativePath("icon-application16.png").getImage());
        setRes2Component();
        addEscapeAction();
        addInfoAction();

        // Replaces the initial label text with the table markup built from the current system
        // properties and heap figures.
        versionLabel.setText(getDetails());
        // Both labels share DEFAULT_LAYER, so this ordering within the layer is what keeps the
        // text painted above the splash image.
        layeredPane.moveToFront(versionLabel);

        // Zwolnienie pamieci przed raportem
        System.gc();
        // The report is prefixed with a header line ending in CRLF, so the logged block starts on
        // its own line.
        String memoryReport = new StringBuilder("MemoryReporter\r\n").append(MemoryReporter.getReport()).toString();
        // Logged at CONFIG level, so it appears only when this logger's level lets CONFIG records
        // through.
        logger.config(memoryReport);

        // Runs last, so the size it computes reflects the final label content.
        packAndCenterByFrame();
    }

    private void setRes2Component() {
    }


    /**
     * JLayeredPane has no layout manager, so both labels are placed with absolute bounds. The
     * GridLayout(1,1) chain makes the content panel fill the content pane and the layered pane
     * fill the panel.
     */
    private void initComponents() {
        contentPanel = new JPanel();
        layeredPane = new JLayeredPane();
        versionLabel = new JLabel();
        splashLabel = new JLabel();

        setDefaultCloseOperation
            (WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Szafir");
        // Matches the 700x500 bounds of the splash label, so the image fills the client area.
        setPreferredSize
            (new Dimension(700, 500));
        setResizable(false);
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent evt) {
                formComponentResized
                    (evt);
            }
        });
        getContentPane().setLayout(new GridLayout(1, 1));

        contentPanel.setLayout(new GridLayout(1, 1));

        versionLabel.setForeground
            (new Color(255, 255, 255));
        versionLabel.setText("aqq");
        versionLabel.setVerticalAlignment(SwingConstants.BOTTOM);
        // With BOTTOM alignment the text sits at the lower edge of this 670x380 box, ending at
        // y=390 and inset 10 px from the left.
        versionLabel.setBounds
            (10, 10, 670, 380);
        layeredPane.add(versionLabel, JLayeredPane.DEFAULT_LAYER);

        splashLabel.setIcon
            (new ImageIcon(
            getClass().getResource("/pl/com/galmelix/szafir/resources/image/splash.jpg")));
        splashLabel.setBounds
            (0, 0, 700, 500);
        layeredPane.add(splashLabel, JLayeredPane.DEFAULT_LAYER);

        contentPanel.add(layeredPane);

        getContentPane().add
            (contentPanel);

        pack();
    }

    /**
     * Derives the dialog size that gives the content panel exactly 700x500 by adding back the
     * space the decorations take. For example, dialog 710x530 with panel 694x491 gives
     * 700+710-694=716 by 500+530-491=539. It then pins min, max and preferred to that size and
     * re-places the dialog by its owner.
     */
    private void formComponentResized(ComponentEvent evt) {
        Dimension dialogSize = getSize();
        Dimension panelSize = contentPanel.getSize();
        // Stop once the panel has reached its target; the setSize call below fires another resize
        // event, and this check ends that second pass.
        if (panelSize.width == 700 || panelSize.height == 500) {
            return;
        }
        Dimension sizeOK = new Dimension(
            700 + dialogSize.width - panelSize.width,
            500 + dialogSize.height - panelSize.height);
        setMinimumSize(sizeOK);
        setMaximumSize(sizeOK);
        setPreferredSize(sizeOK);
        setSize(sizeOK);
        setLocationByOwner();
    }

    /**
     * Generuje informacje o systemie i ogólne parametry JVM.
     * @return sformatowana informacja o wersji jvm
     */
    private String getDetails() {
        Properties prop = System.getProperties();

        String appVersion = ConfigManager.getApplicationNameAndFullVersion();
        String productVersion = appVersion;
        // Strips leading letters and spaces from the name-and-version string, stopping at the
        // first other character, e.g. "App 2.0" becomes "2.0".
        while (Character.isLetter(productVersion.charAt(0)) || Character
            .isSpaceChar(productVersion.charAt(0))) {
            productVersion = productVersion.substring(1);
        }

        String productVendor = "Example Vendor Ltd.";

        // String.valueOf and StringBuilder.append both render a missing property as "null" rather
        // than failing.
        String system = new StringBuilder(String.valueOf(prop.getProperty("os.name"))).append(" ")
            .append(ResourceManager.getString(AboutDialog.class, "version.label"))
            .append(" ").append(prop.getProperty("os.version"))
            .append(" - ").append(prop.getProperty("os.arch")).toString();
        String javaVersion = prop.getProperty("java.version");
        String vm = new StringBuilder(String.valueOf(prop.getProperty("java.vm.name")))
            .append(" ").append(prop.getProperty("java.vm.version")).toString();
        String vendor = prop.getProperty("java.vm.vendor");

        String javaHome = prop.getProperty("java.home");
        String homeDir = prop.getProperty("user.home");
        String appDir = ApplicationFolderManager.getInstance().getApplicationPath();
        String appDataDir = ApplicationFolderManager.getInstance().getUserDataPath();

        Runtime runtime = Runtime.getRuntime();
        // Used heap is the allocated total minus its free part. Max is the upper heap limit the
        // JVM reports.
        String usedMemeory = SizeFormat.formatMegabytes((runtime.totalMemory() - runtime.freeMemory()), 1);
        String maxMemeory = SizeFormat.formatMegabytes(runtime.maxMemory(), 1);

        // Skladanie wynikowego HTMLa.
        HTMLBuilder builder = new HTMLBuilder();
        // 600 wide, so the table fits inside the 670-px label.
        builder.openTABLE(new HTMLTableAttributes("600", null));
        addRow(builder, ResourceManager.getString(AboutDialog.class, "productVendor.label"),
            productVendor);
        addRow(builder, ResourceManager.getString(AboutDialog.class, "productVersion.label"),
            productVersion);
        // An empty row acts as a spacer between the groups of rows.
        addRow(builder, "", "");
        addRow(builder, ResourceManager.getString(AboutDialog.class, "system.label"), system);
        addRow(builder, "Java:", javaVersion);
        addRow(builder, ResourceManager.getString(AboutDialog.class, "vm.label"), vm);
        addRow(builder, ResourceManager.getString(AboutDialog.class, "vmVendor.label"), vendor);
        addRow(builder, "", "");
        addRow(builder, ResourceManager.getString(AboutDialog.class, "javaHome.label"), javaHome);
        addRow(builder, ResourceManager.getString(AboutDialog.class, "homeDir.label"), homeDir);
        addRow(builder, ResourceManager.getString(AboutDialog.class, "appDir.label"), appDir);
        addRow(builder, ResourceManager.getString(AboutDialog.class, "appDataDir.label"), appDataDir);
        addRow(builder, "", "");
        addRow(builder, ResourceManager.getString(AboutDialog.class, "memoryUsed.label"), usedMemeory);
        addRow(builder, ResourceManager.getString(AboutDialog.class, "memoryMax.label"), maxMemeory);
        builder.closeTABLE();
        return builder.toHTMLString();
    }

    /**
     * Each row has three cells: the label in bold in a 200-wide cell, an empty 16-wide gap cell,
     * then the value.
     */
    private void addRow(HTMLBuilder builder, String label, String value) {
        builder.openTR();
        builder.openTD(new HTMLSizeAttributes(200));
        builder.addText(label, HTMLAttributes.TEXT_BOLD);
        builder.closeTD();
        builder.addTD("", new HTMLSizeAttributes(16));
        builder.addTD(value);
        builder.closeTR();
    }

    private void addInfoAction() {
    }
}
