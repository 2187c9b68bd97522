/*
 * Maps a file to the viewer component that should display it. The file's type comes from a
 * FileTypeResolver extended with a signature-based resolver, and that type is looked up in a map
 * from type to class name that is read once from a resource bundle. The single shared instance is
 * built lazily, so the map is loaded on the first getInstance call. Viewers are created by
 * reflection through a public constructor that takes one boolean, the small mode flag. A null type
 * names the unknown-document viewer, and any failure to load or build the class returns the binary
 * viewer instead.
 */
package pl.com.galmelix.szafir.util.viewer;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

import pl.com.galmelix.util.FileTypeResolver;

/**
 * Fabryka podglądarek dokumentów.
 */
public class ViewerFactory {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static ViewerFactory instance = null;
	
	private FileTypeResolver fileTypeResolver = null;
	
	private Map<String, String> documentTypeMap = null;
	
	private ViewerFactory(Map<String, String> map) {
		this.documentTypeMap = map;
		fileTypeResolver = new FileTypeResolver();
		fileTypeResolver.addResolver(new SignatureFileTypeResolver());
	}
	
	/**
	 * Synchronized so that concurrent first callers, such as several viewer threads, build only
	 * one instance and load the map only once.
	 */
	public static synchronized ViewerFactory getInstance() {
		if (instance == null) {
			instance = new ViewerFactory(loadMap());
		}
		return instance;
	}
	
	/**
	 * Zwaraca pełną nazwę klasy podglądarki.
	 */
	public String getPanelClassName(String fileName) {
		String result;
		try {
			File file = new File(fileName);
			String type = getFileType(file);
			if (type != null) {
				// A type missing from the map yields null here, not the unknown viewer; getPanel
				// then fails in Class.forName and falls back to the binary view.
				result = documentTypeMap.get(type);
			} else {
				result = UnknownDocumentViewer.class.getName();
			}
		} catch (Throwable ex) {
			result = UnknownDocumentViewer.class.getName();
		}
		return result;
	}

	public AbstractViewer getPanel(String fileName, boolean smallMode) {
		AbstractViewer result;
		try {
			String className = getPanelClassName(fileName);
			// Any failure in the lookup, class loading, constructor signature, instantiation or
			// cast lands in the catch below, for example a null class name coming from an unmapped
			// type.
			Class panelClass = Class.forName(className);
			Constructor panelConstructor = panelClass.getConstructor(new Class[] {boolean.class});
			result = (AbstractViewer) panelConstructor.newInstance(new Object[] {Boolean.valueOf(smallMode)});
		} catch (Exception ex) {
			result = getPanelForBinaryView(smallMode);
		}
		return result;
	}
	
	/**
	 * Zwraca typ dokumentu na podstawie pliku.
	 */
	public String getFileType(File f) {
		return fileTypeResolver.getFileType(f, true);
	}
	
	/**
	 * Zwraca nazwę klasy podglądarki dla danego typu dokumentu.
	 */
	public String getPanelClassNameForType(String type) {
		String result;
		try {
			if (type != null) {
				// Same lookup as getPanelClassName but without reading a file, for callers that
				// already know the type.
				result = documentTypeMap.get(type);
			} else {
				result = UnknownDocumentViewer.class.getName();
			}
		} catch (Throwable ex) {
			result = UnknownDocumentViewer.class.getName();
		}
		return result;
	}
	
	public AbstractViewer getPanelForClassName(String className, boolean smallMode) {
		AbstractViewer result;
		try {
			Class panelClass = Class.forName(className);
			Constructor panelConstructor = panelClass.getConstructor(new Class[] {boolean.class});
			result = (AbstractViewer) panelConstructor.newInstance(new Object[] {Boolean.valueOf(smallMode)});
		} catch (Exception ex) {
			result = getPanelForBinaryView(smallMode);
		}
		return result;
	}
	
	AbstractViewer getPanelForUnknownFile(boolean smallMode) {
		return new UnknownDocumentViewer(smallMode);
	}

	String getPanelForUnknownFileClassName() {
		return UnknownDocumentViewer.class.getName();
	}
	
	/**
	 * Fallback used whenever reflective creation fails; a new instance is returned on each call.
	 */
	AbstractViewer getPanelForBinaryView(boolean smallMode) {
		return new BinaryAdvancedViewer(smallMode, true);
	}

	String getPanelForBinaryViewClassName() {
		return BinaryAdvancedViewer.class.getName();
	}

	/**
	 * Ładuje mapę typów dokumentów i nazw ich podglądarek
	 * z zasobu o nazwie klasy ViewerFactory.
	 */
	@SuppressWarnings("unchecked")
	private static Map loadMap() {
		// The TreeMap keeps keys sorted; the bundle's keys are document types and its values are
		// fully qualified viewer class names.
		Map<String, String> result = new TreeMap<String, String>();
		try {
			// The bundle base name is this class's fully qualified name, so the resource must sit
			// in this class's package path.
			ResourceBundle resourceBundle = ResourceBundle.getBundle(ViewerFactory.class.getName());
			Enumeration keys = resourceBundle.getKeys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				String className = resourceBundle.getString(key);
				result.put(key, className);
			}
		} catch (Exception ex) {
			// On any failure, such as a missing bundle, the map stays empty, so every typed lookup
			// returns null and getPanel falls back to the binary view.
			result = new TreeMap<String, String>();
		}
		return result;
	}

	public boolean isExtraFileTypeResolverEnabled() {
		// The flag lives in the resolver of the single shared factory, so a change affects every
		// caller.
		return this.fileTypeResolver.isExtraFileTypeResolverEnabled();
	}

	public void setExtraFileTypeResolverEnabled(boolean extraFileTypeResolverEnabled) {
		this.fileTypeResolver.setExtraFileTypeResolverEnabled(extraFileTypeResolverEnabled);
	}
}
