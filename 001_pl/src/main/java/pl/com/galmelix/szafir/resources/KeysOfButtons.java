/*
 * Keys under which button captions are stored in text resource files; each constant is the lookup
 * key, not the caption itself. Because interface fields are implicitly public static final,
 * classes can reference them as KeysOfButtons.OK or, by implementing the interface, unqualified.
 */
package pl.com.galmelix.szafir.resources;

/**
 * Jest to pakiet kluczy (String) słuzacych do przechowywani tekstu przyciskow w plikach z zasobami tekstowymi.
 */
public interface KeysOfButtons {
    /**
     * Every key shares the "button." prefix, so the captions form one group in the resource files.
     */
    String OK = "button.ok";
    String CANCEL = "button.cancel";
    String YES = "button.yes";
    String YES_TO_ALL = "button.yesToAll";
    String NO = "button.no";
    String NO_TO_ALL = "button.noToAll";
    String HELP = "button.help";
    String SAVE = "button.save";
    String RESTORE_DEFAULTS = "button.restoreDefaults";
    String ADD = "button.add";
    String REMOVE = "button.remove";
    String EDIT = "button.edit";
    String BACK = "button.back";
    String NEXT = "button.next";
    String FINISH = "button.finish";
    String CLOSE = "button.close";
    String SKIP = "button.skip";
    String SKIP_TO_ALL = "button.skipToAll";
    String ENCRYPT = "button.encrypt";
    String DECRYPT = "button.decrypt";
    String DECOMPRESSION = "button.decompression";
    String INDICATE = "button.indicate";  // WSKAZ
    String SELECT = "button.select";      // WYBIERZ
    String DETAILS = "button.details";
    String OPTIONS = "button.options";
    String APPLY = "button.apply";
    String SETTINGS = "button.settings";
    String SELECT_ALL = "button.selectAll";
    String DESELECT_ALL = "button.deselectAll";
    String SEARCH = "button.search";
    String CLEAR = "button.clear";
    /**
     * The constant name UP does not match its key, which is "button.folderUp".
     */
    String UP = "button.folderUp";
    String PREVIEW = "button.preview";   // PODGLĄD

}
