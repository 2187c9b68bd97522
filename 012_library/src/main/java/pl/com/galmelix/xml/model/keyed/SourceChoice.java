package pl.com.galmelix.xml.model.keyed;

/**
 * The source of a keyed task: plain, or with keys.
 */
public class SourceChoice {

    /**
     * Plain and keyed are separate fields; nothing here stops both being set.
     */
    private PlainSource plain;

    public PlainSource getPlain() {
        return plain;
    }

    public void setPlain(PlainSource plain) {
        this.plain = plain;
    }

    private KeyedSource keyed;

    public KeyedSource getKeyed() {
        return keyed;
    }

    public void setKeyed(KeyedSource keyed) {
        this.keyed = keyed;
    }
}
