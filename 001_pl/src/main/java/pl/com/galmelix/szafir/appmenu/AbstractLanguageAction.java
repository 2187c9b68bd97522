package pl.com.galmelix.szafir.appmenu;

import java.awt.event.ActionEvent;
import java.util.Locale;

import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.config.LanguageCode;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.util.OSHelper;
import pl.com.galmelix.util.WinRegistry;

public abstract class AbstractLanguageAction extends AbstractBooleanStateAction {
	
	/** Language of this action. */
	protected abstract LanguageCode getLanguage();
	
	/** Display name of this action's language. */
	@Override
	public String getName() {
		// The resource key is "language." plus the enum name, for example "language.EN".
		return ResourceManager.getString("language."+getLanguage().name());
	}

	@Override
	protected String iconResource16() {
		// Language items have no icon.
		return null;
	}

	/** Returns true if the language of this action is the same as the one currently selected. */
	@Override
	public boolean getBooleanState() {
		// Drives the checkbox state shown by BooleanMenuItem.
		return getLanguage().equals(ConfigManager.getInstance().getGlobalParams().getActiveLanguage());
	}
	
    /** Sets the selected language in the config settings and updates lang in MainFrame */
	public void actionPerformed(ActionEvent evt) {
		ConfigManager configManager = ConfigManager.getInstance();
		// Selecting the language already active does nothing, so no commit, registry write or UI
		// refresh happens.
		if (!getLanguage().equals(configManager.getGlobalParams().getActiveLanguage())) {
			configManager.getGlobalParams().setActiveLanguage(getLanguage());
			// The choice is committed before the default locale changes and the main frame is
			// refreshed.
			configManager.commit();
			// The locale is built from the lower-cased enum name, so PL becomes "pl" and EN
			// becomes "en".
			Locale locale = new Locale(getLanguage().name().toLowerCase());
			Locale.setDefault(locale);
			
			// Zapisanie wybranego języka do rejestru w systemie Windows
			// (-2147483647 = HKEY_CURRENT_USER)
			if (OSHelper.isWindows()) {
				// Any failure writing the registry is swallowed, so the language change still
				// reaches the main frame.
				try {
					WinRegistry.createKey(-2147483647, "Software\\Krajowa Izba Rozliczeniowa S.A.\\SZAFIR");				
					// Every language other than PL is written as "english".
					if (ConfigManager.getInstance().getGlobalParams().getActiveLanguage() == LanguageCode.PL)
						WinRegistry.writeStringValue(-2147483647, "Software\\Krajowa Izba Rozliczeniowa S.A.\\SZAFIR","lang","polish");
					else
						WinRegistry.writeStringValue(-2147483647, "Software\\Krajowa Izba Rozliczeniowa S.A.\\SZAFIR","lang","english");		
				}
				catch (Exception e) {}
			}
			
			// Runs last, after the config and default locale are updated, so the refreshed texts
			// use the new language.
			MainFrameFactory.getMainFrame().updateLang();
		}
	}

}
