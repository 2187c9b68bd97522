/*
 * Loads the technical settings once and serves them through delegating getters. The first
 * getInstance call builds the single instance, whose constructor reads techConfig.xml from the
 * configuration folder with XStream. When the file is absent, or reading or parsing it throws, a
 * TechConfig with built-in defaults is used instead, so techConfig is not null after construction.
 * Later edits to the file are not seen, because nothing reloads it.
 */
package pl.com.galmelix.szafir.config;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import pl.com.galmelix.util.FileUtil;

/**
 * Dostęp do konfiguracji technicznej wczytywanej z pliku techConfig.xml.
 */
public class TechConfigManager {

  // Pole instancji
  private static TechConfigManager instance = null;

  private TechConfig techConfig = null;

  private static final Logger logger = Logger.getLogger(TechConfigManager.class.getName());

  // *********************************************************************************
  // **********
  // Konstruktory
  // *********************************************************************************
  // **********

  /**
   * Konstruktor prywatny.
   */
  private TechConfigManager() {
	String configPath = ApplicationFolderManager.getInstance().getConfigPath();
    File techConfigFile = new File(configPath, "techConfig.xml");
    
    try {
        XStream xs = new XStream(new DomDriver());
    	if (techConfigFile.exists()) {
			// The alias lets the XML root element be named TechConfig instead of the fully
			// qualified class name.
			xs.alias("TechConfig", TechConfig.class);
			// XStream's security framework (1.4.18+) reads only allowed types.
			xs.allowTypes(new Class[] {TechConfig.class});
	  		String xml = FileUtil.loadTextFile(techConfigFile);
	  		techConfig = (TechConfig)(xs.fromXML(xml));
    	} else {
    		techConfig = new TechConfig();
    	}
    } catch (Exception ex) {
     	logger.log(Level.WARNING, "Problem z załadowaniem TechConfig'a.", ex);
    	techConfig = new TechConfig();
    }
  }


  /**
   * Synchronized so that concurrent first calls still create only one instance, and read the file
   * only once.
   */
  public static synchronized TechConfigManager getInstance() {
    if (instance == null) {
      instance = new TechConfigManager();
    }
    return instance;
  }


	public boolean isDebugMode() {
		return techConfig.isDebugMode();
	}

	public String[] getUpdateURL() {
		return techConfig.getUpdateURL();
	}
	
	public long getEArchMaxDataFile() {
		return techConfig.getEArchMaxDataFile();
	}

	public long getEArchPackageSize() {
		return techConfig.getEArchPackageSize();
	}


	public int getEArchTimeout() {
		return techConfig.getEArchTimeout();
	}
	
	public boolean isEArchProxyEnabled() {
		return techConfig.isEArchProxyEnabled();
	}
	
	public String getStartPageURL() {
		return techConfig.getStartPageURL();
	}

	public String getStartPageVersionFILE() {
		return techConfig.getStartPageVersionFILE();
	}
	
	public String getStartPageZipFILE() {
		return techConfig.getStartPageZipFILE();
	}

}
