package pl.com.galmelix.digitalsignature.util;

import javax.swing.Icon;

import pl.com.galmelix.crypto.library.gui.resources.IconLoader;
import pl.com.galmelix.crypto.library.gui.texts.MessageManager;

/**
 * Texts and icons of the library's dialogs: a text is looked up as "ClassName.key" in the windows'
 * bundle ({@link MessageManager}), an icon by its resource path ({@link IconLoader}).
 */
public final class ResourceManager {

	private ResourceManager() {
	}

	/**
	 * A null key gives null without any lookup. For class CertificateDialog and key "title", the
	 * looked-up name is "CertificateDialog.title".
	 */
	public static String getString(Class<?> clazz, String key) {
		if (key == null) {
			return null;
		}
		return MessageManager.getMessage(clazz.getSimpleName() + "." + key);
	}

	public static Icon getIcon(String path) {
		return IconLoader.loadIcon(path);
	}
}
