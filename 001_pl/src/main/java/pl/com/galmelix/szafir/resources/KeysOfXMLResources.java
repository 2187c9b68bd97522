package pl.com.galmelix.szafir.resources;

/**
 * Klasa przechowuje stale z nazwami plikow zasobow.
 */
public class KeysOfXMLResources {
   /** Plik zawierajacy schemat XSD zgodny z UPO e-Archiwum. */
   public static final String  EA_XSD_FILE            = "eArchiwum.xsd";
   /** Plik zawierajacy szablon XSLT zamieniajacy plik UPO e-Archiwum w jezyku polskim do postaci HTML. */
   public static final String  EA_XSLT_FILE_PL        = "eArchiwum-pl.xslt";
   /** Plik zawierajacy szablon XSLT zamieniajacy plik UPO e-Archiwum w jezyku angielskim do postaci HTML. */
   public static final String  EA_XSLT_FILE_EN        = "eArchiwum-en.xslt";
   /** Plik zawierajacy schemat XSD zgodny z plikiem opisu aktualizacji. */
   public static final String  UPDATE_XSD_FILE        = "update-descriptor.xsd";
   /** Plik zawierajacy schemat XSD zgodny z wynikiem wysylki ze e-Doreczenie.  */
   public static final String  EDDM_TRANSMISSION_RESULT        = "EDDMTransmissionResult.xsd";
   /** Plik zawierajacy listy kategorii i klas elementów logicznych. */
   public static final String  FILE_CATEGORY_LIST_XML = "FileCategoryList.xml";
   /** Plik zawierajacy schemat XSD opisujacy listę kategorii. */
   public static final String  FILE_CATEGORY_LIST_XSD = "FileCategoryList.xsd";
   /** Plik zawierajacy listę kategorii -Ikonki (UI) */
   public static final String  FILE_IMG_CATEGORY_LIST_XML = "FileImgCategoryList.xml";
   /** Symbol graficzny pojawiający się w dokumencie PDF */
   public static final String  PDF_GRAPHICS_SYMBOL = "pdfGraphicSymbol";
   /** Standardowa czcionka używana przy wizualizacji tekstu */
   public static final String  DEFAULT_FONT = "default.ttf";
   /** Pogrubiona czcionka używana przy wizualizacji tekstu */
   public static final String  DEFAULT_BOLD_FONT = "default-bold.ttf";
   /** Wąska czcionka */
   public static final String  DEFAULT_CONDENSED_FONT = "defaultCondensed.ttf";


   /**
    * Holds only constants, so it is never instantiated. Each value is used three ways by
    * ResourceFileHelper: as the file name in the config folder, as the resource path to copy from,
    * and as the version key in the application properties. PDF_GRAPHICS_SYMBOL has no extension
    * and is stored under exactly that name.
    */
   private KeysOfXMLResources() {}

}
