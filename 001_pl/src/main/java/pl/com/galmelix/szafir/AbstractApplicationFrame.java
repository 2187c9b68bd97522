/*
 * Builds the main window's menu bar and keeps the executor that the frame forwards assistant
 * commands to. The constructor stores the executor, sets the title from the configured application
 * name and version, fixes the window size, and then builds the menus. updateLang runs the same
 * build again, so the labels are read again from the resource strings. Four top menus are added in
 * a fixed order: file, tools, window and help.
 */
package pl.com.galmelix.szafir;

import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;

import pl.com.galmelix.szafir.appmenu.AboutAction;
import pl.com.galmelix.szafir.appmenu.AppExitAction;
import pl.com.galmelix.szafir.appmenu.AssistantSignatureTaskAction;
import pl.com.galmelix.szafir.appmenu.AssistantVeryficationTaskAction;
import pl.com.galmelix.szafir.appmenu.BooleanMenuItem;
import pl.com.galmelix.szafir.appmenu.CertificateStoreAction;
import pl.com.galmelix.szafir.appmenu.CheckNewVersionAction;
import pl.com.galmelix.szafir.appmenu.ConfigAction;
import pl.com.galmelix.szafir.appmenu.ConsoleAction;
import pl.com.galmelix.szafir.appmenu.DecryptAction;
import pl.com.galmelix.szafir.appmenu.EArchiwumAction;
import pl.com.galmelix.szafir.appmenu.EncryptAction;
import pl.com.galmelix.szafir.appmenu.ExpressSignatureTaskAction;
import pl.com.galmelix.szafir.appmenu.ExpressTimestampingTaskAction;
import pl.com.galmelix.szafir.appmenu.ExpressVeryficationTaskAction;
import pl.com.galmelix.szafir.appmenu.HelpAction;
import pl.com.galmelix.szafir.appmenu.LanguageENAction;
import pl.com.galmelix.szafir.appmenu.LanguagePLAction;
import pl.com.galmelix.szafir.appmenu.LicenseAction;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.LanguageCode;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.AbstractAppFrame;

/**
 * Abstract class implementing common methods and elements of
 * application main window.
 */
abstract public class AbstractApplicationFrame extends AbstractAppFrame {

	private JMenuBar appMenuBar = null;
	
	/**
	 * Set once by the constructor, before the menu is built. The private handlers below use it
	 * without a null check.
	 */
	protected ApplicationFrameActionExecutor actionExecutor = null;
	
    /** Creates new AbstractApplicationFrame */
    AbstractApplicationFrame(ApplicationFrameActionExecutor actionExecutor) {
    	this.actionExecutor = actionExecutor;
    	
        setTitle(ConfigManager.getApplicationNameAndFullVersion());
        
        setResizable(false);

        // The menu is built last, after the title and size are set. Each build installs a whole
        // new bar.
        createMenu();
    }    
    
	private void createMenu()
    {
        // Every call creates a new bar and new action objects. Calling createMenu again, as
        // updateLang does, discards the old ones instead of changing them.
        appMenuBar = new JMenuBar();
        
        // Labels are read from ResourceManager when the menu is built. They stay in the language
        // that was active at that moment until the menu is built again.
        JMenu menuFile = new JMenu(ResourceManager.getString("menu.file"));
        
		// Separators split the file menu into three groups: the express signing, verification and
		// timestamping tasks; then encryption and decryption; then exit.
		menuFile.add(new ExpressSignatureTaskAction());
		menuFile.add(new ExpressVeryficationTaskAction());
		menuFile.add(new ExpressTimestampingTaskAction());
		menuFile.addSeparator();
		menuFile.add(new EncryptAction());
		menuFile.add(new DecryptAction());
		menuFile.addSeparator();
		menuFile.add(new AppExitAction());
		
        appMenuBar.add(menuFile);
        
        JMenu menuTools = new JMenu(ResourceManager.getString("menu.tools"));
        
        // The assistant submenu sits inside tools and has its own icon, looked up by file name
        // relative to the image resources.
        JMenu menuAssistant = new JMenu(ResourceManager.getString("menu.tools.assistant"));
        menuAssistant.setIcon(ResourceManager.getImageByRelativePath("icon-assistant16.png"));
        menuAssistant.add(new AssistantSignatureTaskAction());
        menuAssistant.add(new AssistantVeryficationTaskAction());
        menuTools.add(menuAssistant); 

        // Language menu ----------------------------------------------------------------------------------
        // Using anonymous class to set menu icon depended on selected language.
        JMenu menuLang = new JMenu(ResourceManager.getString("menu.tools.lang"))
            {
                // Swing asks for the icon each time it paints, so this override makes the flag
                // follow the active language at once, without a rebuild. Any language other than
                // EN shows the PL icon.
                public Icon getIcon()
                {
                    if (ConfigManager.getInstance().getGlobalParams().getActiveLanguage() == LanguageCode.EN)
                        return (ResourceManager.getImageByRelativePath("icon-langEN16.png"));
                    else
                        return (ResourceManager.getImageByRelativePath("icon-langPL16.png"));
                }
            };
            
        // Each language action is wrapped in a BooleanMenuItem. PL is added before EN.
        menuLang.add(new BooleanMenuItem(new LanguagePLAction()));
        menuLang.add(new BooleanMenuItem(new LanguageENAction()));
        menuTools.add(menuLang);        
        //-------------------------------------------------------------------------------------------------
        
        menuTools.addSeparator();
        menuTools.add(new ConfigAction());
        menuTools.add(new CertificateStoreAction());
        
        appMenuBar.add(menuTools);
        
        JMenu menuWindow = new JMenu(ResourceManager.getString("menu.window"));
        menuWindow.add(new ConsoleAction());
        menuWindow.add(new EArchiwumAction());
        appMenuBar.add(menuWindow);
        
        JMenu menuHelp = new JMenu(ResourceManager.getString("menu.help"));
        menuHelp.add(new HelpAction());
        menuHelp.add(new LicenseAction());
        menuHelp.addSeparator();
        menuHelp.add(new CheckNewVersionAction());
        menuHelp.addSeparator();
        menuHelp.add(new AboutAction());
        appMenuBar.add(menuHelp);
        

        // Installing the bar replaces the bar the frame had before, which is how a rebuild takes
        // effect.
        setJMenuBar(appMenuBar);
    }
    
    // ------------------------------------------------------------------------
    // External Actions Event Handlers
    
    private void singingAssistantMenuItemActionPerformed (ActionEvent evt) {
    	actionExecutor.signingAssistant();
    }
    
    private void verifingAssistantMenuItemActionPerformed (ActionEvent evt) {
    	actionExecutor.verifingAssistant();
    }
    
    /**
     * Rebuilds the whole menu bar from scratch instead of relabelling the existing items, so the
     * new labels come from the current resource strings.
     */
    public void updateLang() {
    	createMenu();
    }
    
}
