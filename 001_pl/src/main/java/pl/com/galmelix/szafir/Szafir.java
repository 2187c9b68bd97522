/*
 * Starts the application. It pins the JDK's own XML implementations, then sets up logging,
 * resources, the look and feel, the BouncyCastle provider and the locale. It shows a splash screen
 * and then builds and shows the main frame on the event thread. clearTempFolder runs at startup
 * and again when the main window is closing, removing leftover files from the temp and print
 * folders and stray pkcs11wrapper native libraries.
 */
package pl.com.galmelix.szafir;

import java.awt.EventQueue;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.security.Security;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ToolTipManager;
import javax.swing.UIManager;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.LanguageCode;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.resources.ResourceFileHelper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.SplashScreen2;
import pl.com.galmelix.szafir.util.FolderCleanerManager;
import pl.com.galmelix.szafir.util.pdf.PDFBaseFontFactory;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.WinRegistry;

public class Szafir {

    /**
     * @param args the command line arguments
     */
	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		// Ustawiamy standardowe parsery XML
		System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");
		// Together with the line above, these properties must be set before any JAXP factory is
		// first looked up, because the lookup reads them. They pin the parser, transformer and
		// XPath implementations to the ones built into the JDK.
		System.setProperty("javax.xml.parsers.DocumentBuilderFactory", "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
		System.setProperty("javax.xml.transform.TransformerFactory", "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
		System.setProperty("javax.xml.xpath.XPathFactory", "com.sun.org.apache.xpath.internal.jaxp.XPathFactoryImpl");

        // Loggers are configured before anything else logs, so later warnings follow that
        // configuration.
        ConfigManager.configureLoggers();
        ResourceFileHelper.initResourceFiles();
        // Tooltips appear with no delay.
        ToolTipManager.sharedInstance().setInitialDelay(0);

        Logger logger = Logger.getLogger(Szafir.class.getName());

        // Ustaw wygląd aplikacji: Windows lub Nimbus.
        if (OSHelper.isWindows()) {
            try {
                // The look and feel is set before the splash or any other Swing component exists.
                // On failure only a warning is logged, and Swing's default look and feel stays in
                // place.
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }
            catch (Exception ex) {
                logger.log(Level.WARNING, "Problem z ustawieniem LookAndFeel", ex);
            }
        }

        else {
            try {
                UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");
            }
            catch (Exception ex) {
                logger.log(Level.WARNING, "Problem z ustawieniem LookAndFeel", ex);
            }
        }

        // addProvider appends BouncyCastle after the providers already installed. It is therefore
        // picked only for algorithms those providers lack, or when requested by name.
        Security.addProvider(new BouncyCastleProvider());
        clearTempFolder();        
        SplashScreen2 ss = new SplashScreen2(ResourceManager.getImageByRelativePath("splash.jpg").getImage(),SplashScreen2.TT_LEFT_RIGHT,400);
        ss.splash();
        // The active language enum name is lower-cased into a language code, for example PL
        // becomes "pl", and that becomes the JVM-wide default locale.
        String lang = ConfigManager.getInstance().getGlobalParams().getActiveLanguage().name().toLowerCase();
        
        Locale selectedLocale = new Locale(lang);
        Locale locale = selectedLocale;
        Locale.setDefault(locale);

        if (OSHelper.isWindows()) {
            try {
                // -2147483647 = 0x80000001 (HKEY_CURRENT_USER)
                WinRegistry.createKey(-2147483647, "Software\\Krajowa Izba Rozliczeniowa S.A.\\SZAFIR");
                // The stored value is "polish" for PL and "english" for any other language. A
                // registry failure is only logged, and startup continues.
                if (ConfigManager.getInstance().getGlobalParams().getActiveLanguage() == LanguageCode.PL) {
                    WinRegistry.writeStringValue(-2147483647, "Software\\Krajowa Izba Rozliczeniowa S.A.\\SZAFIR", "lang", "polish");
                }
                else {
                    WinRegistry.writeStringValue(-2147483647, "Software\\Krajowa Izba Rozliczeniowa S.A.\\SZAFIR", "lang", "english");
                }
            }
            catch(Exception ex) {
                logger.log(Level.WARNING, "Problem z ustawieniem jezyka w rejestrze.", ex);
            }
        }


        // Both results are discarded; these calls only make the singletons initialise before the
        // main window opens.
        TechConfigManager.getInstance();
        PDFBaseFontFactory.getInstance();

        // Utworz i pokaz glowne okno aplikacji.
        try {
            // The frame is built and shown on the event dispatch thread. Exceptions thrown inside
            // run() occur later on that thread and do not reach this catch, which covers only the
            // scheduling.
            EventQueue.invokeLater(new Runnable() {

                public void run() {
                    AbstractApplicationFrame appFrame = MainFrameFactory.getMainFrame();
                    appFrame.addWindowListener(new WindowAdapter() {

                        public void windowClosing(WindowEvent we) {
                            // Cleans the temporary folders again as the main window closes.
                            clearTempFolder();
                        }

                    });
                    appFrame.setVisible(true);
                }
            });
        }
        catch(Exception ex) {
            logger.log(Level.SEVERE, "Problem z głównym oknem aplikacji", ex);
        }
    }

    static void clearTempFolder() {
        // Any exception ends the cleanup silently, leaving the remaining folders and the probe
        // file in place.
        try {
            // The file is created only so its parent reveals the system temp directory; it is
            // deleted at the end.
            File f = File.createTempFile("S_" + Long.toString(System.currentTimeMillis()), null);
            FolderCleanerManager fcm = FolderCleanerManager.getInstance();
            fcm.clear(new File(ApplicationFolderManager.getInstance().getTemporaryPath()), true);
            fcm.clear(new File(ApplicationFolderManager.getInstance().getPrintPath()), true);
            // In the system temp directory, only names matching the pattern are targeted, for
            // example pkcs11wrapper42.dll or pkcs11wrapper7.so.
            fcm.clear(f.getParentFile(), false, "pkcs11wrapper\\d+.(dll|so|jnilib)");
            f.delete();
        }
        catch (Exception ex) {
        }
    }
}
