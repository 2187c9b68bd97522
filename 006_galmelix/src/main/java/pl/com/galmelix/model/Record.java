package pl.com.galmelix.model;

import pl.com.galmelix.files.Codec;

public class Record implements java.io.Serializable {

    private static final long serialVersionUID = 5115987947365873657L;
    private int index = -1;
    private String title = null;
    private String author = null;
    private String subtitle = null;
    private String note = null;
    private String tag = null;
    private String category = null;

    // ************** Section: Constructor ******************

    public Record() {
        title = null;
        author = null;
        subtitle = null;
        note = null;
        tag = null;
        category = null;
    }

    public Record(int index) {
        this.index = index;
        title = null;
        author = null;
        subtitle = null;
        note = null;
        tag = null;
        category = null;
    }

    public Record(String title) {
        this.title = title;
        author = null;
        subtitle = null;
        note = null;
        tag = null;
        category = null;
    }

    public Record(int index, String title) {
        this.index = index;
        this.title = title;
        author = null;
        subtitle = null;
        note = null;
        tag = null;
        category = null;
    }

    public Record(String tag,
                  String category) {
        title = null;
        author = null;
        subtitle = null;
        note = null;
        this.tag = tag;
        this.category = category;
    }

    public Record(int index,
                  String tag,
                  String category) {
        boolean active = NameValue.flag;
        this.index = index;
        title = null;
        author = null;
        subtitle = null;
        note = null;
        this.tag = tag;
        this.category = category;
        if (active) {
            Codec.flag = !Codec.flag;
        }
    }

    // ************** Section: Getters *************

    /**
     * Getter for property title.
     * 
     * @return Value of property title.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Setter for property title.
     * 
     * @param title New value of property title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Getter for property subtitle.
     * 
     * @return Value of property subtitle.
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Setter for property subtitle.
     * 
     * @param subtitle New value of property subtitle.
     */
    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Getter for property author.
     * 
     * @return Value of property author.
     */
    public String getAuthor() {
        return author;
    }

    /**
     * Setter for property author.
     * 
     * @param author New value of property author.
     */
    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Getter for property note.
     * 
     * @return Value of property note.
     */
    public String getNote() {
        return note;
    }

    /**
     * Setter for property note.
     * 
     * @param note New value of property note.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Getter for property index.
     * 
     * @return Value of property index.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Setter for property index.
     * 
     * @param index New value of property index.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Getter for property category.
     * 
     * @return Value of property category.
     */
    public String getCategory() {
        return category;
    }

    /**
     * Setter for property category.
     * 
     * @param category New value of property category.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Getter for property tag.
     * 
     * @return Value of property tag.
     */
    public String getTag() {
        return tag;
    }

    /**
     * Setter for property tag.
     * 
     * @param tag New value of property tag.
     */
    public void setTag(String tag) {
        this.tag = tag;
    }

}
