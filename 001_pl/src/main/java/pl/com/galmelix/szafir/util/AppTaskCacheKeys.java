package pl.com.galmelix.szafir.util;

/**
 * Klasa opisujaca klucze przechowywane w obiekcie klasy AppTaskCache
 * 
 */
public class AppTaskCacheKeys {

	/** klucz obrazu JLabel bedacego obrazem graficznym podpisu */
	public static final String PDF_GFX_USER_IMAGE = "PDF_GFX_USER_IMAGE";

	/** klucz obrazu JLabel bedacego obrazem stopki horyzontalnej podpisu */
	public static final String PDF_GFX_IMAGE_HORIZONTAL = "PDF_GFX_HORIZONTAL";

	/** klucz obrazu JLabel bedacego obrazem stopki wertykalnej podpisu */
	public static final String PDF_GFX_IMAGE_VERTICAL = "PDF_GFX_VERTICAL";
}
