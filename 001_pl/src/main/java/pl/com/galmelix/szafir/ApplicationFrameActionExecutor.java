/*
 * Carries out the application menu commands. Each task command starts a new NewTaskThread tagged
 * with a task type constant and returns at once. config opens the configuration list dialog over
 * the main frame, and help opens the start help topic. info shows a start page chosen by
 * connectivity and language. Each method first logs its own name at CONFIG level, but only in
 * debug mode.
 */
package pl.com.galmelix.szafir;

import java.io.File;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.szafir.config.ApplicationFolderManager;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.LanguageCode;
import pl.com.galmelix.szafir.config.TechConfigManager;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.ui.config.ConfigListDialog;
import pl.com.galmelix.szafir.ui.tasks.NewTaskThread;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.SystemUtil;
import pl.com.galmelix.util.net.InternetHelper;

/**
 * Executor implementing the bodies of the application menu actions.
 */
public class ApplicationFrameActionExecutor {
	
	/**
	 * getInfoURL chooses between these two start page addresses.
	 */
	private static final String INFO_URL_PL = "http://www.start-page.example/";
	private static final String INFO_URL_EN = "http://www.start-page.example/en/";
	private static final Logger logger =  Logger.getLogger(ApplicationFrameActionExecutor.class.getName());
	
    /** Creates new ApplicationFrameActionExecutor */
    public ApplicationFrameActionExecutor() {
    }

    /**
     * Each task action starts a NewTaskThread with its task type, so the work runs off the
     * calling thread.
     */
    public void signing () {
    	if (TechConfigManager.getInstance().isDebugMode() == true)
        	logger.log(Level.CONFIG, "ApplicationFrameActionExecutor -> signing()");

        // The task runs on its own thread, so a caller such as a menu handler is not blocked while
        // it runs.
        new NewTaskThread(NewTaskThread.EXPRESS_SIGNAURE_TASK).start();
    }
    
    public void verifing () {
    	if (TechConfigManager.getInstance().isDebugMode() == true)
        	logger.log(Level.CONFIG, "ApplicationFrameActionExecutor -> verifing()");

        new NewTaskThread(NewTaskThread.EXPRESS_VERIFICATION_TASK).start();
    }
    
    public void timestamping () {
    	if (TechConfigManager.getInstance().isDebugMode() == true)
        	logger.log(Level.CONFIG, "ApplicationFrameActionExecutor -> timestamping()");

        new NewTaskThread(NewTaskThread.EXPRESS_TIMESTAMPING_TASK).start();
    }
    
    public void signingAssistant () {
    	if (TechConfigManager.getInstance().isDebugMode() == true)
        	logger.log(Level.CONFIG, "ApplicationFrameActionExecutor -> signingAssistant()");

        // The assistant variants use the non-express task types, SIGNAURE_TASK and
        // VERIFICATION_TASK, in place of the EXPRESS_ ones.
        new NewTaskThread(NewTaskThread.SIGNAURE_TASK).start();
    }
    
    public void verifingAssistant () {
    	if (TechConfigManager.getInstance().isDebugMode() == true)
        	logger.log(Level.CONFIG, "ApplicationFrameActionExecutor -> verifingAssistant()");

        new NewTaskThread(NewTaskThread.VERIFICATION_TASK).start();
    }
    
    public void encrypt () {
    	if (TechConfigManager.getInstance().isDebugMode() == true)
        	logger.log(Level.CONFIG, "ApplicationFrameActionExecutor -> encrypt()");

        new NewTaskThread(NewTaskThread.ENCRYPT_TASK).start();
    }
    
    public void decrypt () {
    	if (TechConfigManager.getInstance().isDebugMode() == true)
        	logger.log(Level.CONFIG, "ApplicationFrameActionExecutor -> decrypt()");

        new NewTaskThread(NewTaskThread.DECRYPT_TASK).start();
    }
    
    public void config() {
    	if (TechConfigManager.getInstance().isDebugMode() == true)
        	logger.log(Level.CONFIG, "ApplicationFrameActionExecutor -> config()");

        ConfigListDialog config = new ConfigListDialog (MainFrameFactory.getMainFrame(), true);
        config.setVisible(true);
    }
    
    public void info() {
    	if (TechConfigManager.getInstance().isDebugMode() == true)
        	logger.log(Level.CONFIG, "ApplicationFrameActionExecutor -> info()");

        // The outer try catches any failure from the local fallback or the browser launch and only
        // logs it as a warning, so info never throws to its caller.
        try {
        	boolean net = false;
        	// Reachability is tested by downloading the page text. Any exception or empty content
        	// counts as offline, so a server that returns an empty body also leads to the local
        	// copy.
        	try {
                InternetHelper internetHelper = new InternetHelper ();
                String content = internetHelper.getText(new URL(getInfoURL()));
                net = !StringUtil.isEmpty(content);
        	} catch (Exception ex) {
        		net = false;
        	}

        	// When online, the web address is opened with the main frame as parent. When offline,
        	// a local file path is opened with no parent.
        	if (net)
            	SystemUtil.showInBrowser(getInfoURL(), MainFrameFactory.getMainFrame());
        	else {
        		File indexFile = null;
        		ApplicationFolderManager folderManager = ApplicationFolderManager.getInstance();
    			// The local lookup first tries index.html in the configured start page folder,
    			// then a start-page folder under the application path.
    			indexFile = new File (folderManager.getStartPagePath(), "index.html");
        		if (! indexFile.exists()) {
        			// The application path is joined to the rest by plain string concatenation,
        			// with no separator added.
        			indexFile = new File (folderManager.getApplicationPath() + "start-page/index.html");
        		}
            	SystemUtil.showInBrowser(indexFile.getAbsolutePath(), null);
        	}
        } catch (Exception ex) {
           logger.log(Level.WARNING, "Problem", ex);
        }
    }
    
    public void help() {
    	if (TechConfigManager.getInstance().isDebugMode() == true)
        	logger.log(Level.CONFIG, "ApplicationFrameActionExecutor -> help()");

    	HelpUtil.showHelp("app.start");
    }
    
    //---------------------------------------------------------------------------------------
    
    private String getInfoURL () {
    	// Only PL selects the Polish address; EN or any other value gets the English one.
    	if (ConfigManager.getInstance().getGlobalParams().getActiveLanguage().equals(LanguageCode.PL))
    		return INFO_URL_PL;
		else
			return INFO_URL_EN;
    }

}
