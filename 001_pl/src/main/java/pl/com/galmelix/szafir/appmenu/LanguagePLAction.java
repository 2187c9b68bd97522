/*
 * Language menu action fixed to LanguageCode.PL. All of its behaviour is inherited from
 * AbstractLanguageAction.
 */
package pl.com.galmelix.szafir.appmenu;

import pl.com.galmelix.szafir.config.LanguageCode;

public class LanguagePLAction extends AbstractLanguageAction {

	/** Language of this action. */
	@Override
	protected LanguageCode getLanguage() {
		return LanguageCode.PL;
	}

}
