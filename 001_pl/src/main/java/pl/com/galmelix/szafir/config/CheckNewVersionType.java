/*
 * Represents how often the program checks for a new version, as four shared constants (day, week,
 * month, none), each holding an int code. getLabel turns the code into a text read from resources,
 * and toString shows that text. valueOf maps a code back to its constant, and equals compares two
 * values by their codes.
 */
package pl.com.galmelix.szafir.config;

import java.io.Serializable;

import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Typ sprawdzania nowej wersji programu.
 */
public class CheckNewVersionType implements Serializable {

    /**
     * Codes 0 to 3 are shared by intValue, valueOf and the getLabel switch, so all three must stay
     * in step.
     */
    private static final int INT_DAY = 0;
    private static final int INT_WEEK = 1;
    private static final int INT_MONTH = 2;
    private static final int INT_NONE = 3;

    public static final CheckNewVersionType DAY = new CheckNewVersionType(INT_DAY);
    public static final CheckNewVersionType WEEK = new CheckNewVersionType(INT_WEEK);
    public static final CheckNewVersionType MONTH = new CheckNewVersionType(INT_MONTH);
    public static final CheckNewVersionType NONE = new CheckNewVersionType(INT_NONE);

    private int type = -1;
    private String label = null;

    // konstruktory
    private CheckNewVersionType(int type) {
        this.type = type;
    }

    // metody
    public String getLabel() {
        String result = null;

        // The resource key is the constant's name, e.g. code 1 is looked up as "WEEK" for this
        // class; an unmatched code returns null.
        switch (type) {
            case INT_DAY:
                result = ResourceManager.getString(CheckNewVersionType.class, "DAY");
                break;
            case INT_WEEK:
                result = ResourceManager.getString(CheckNewVersionType.class, "WEEK");
                break;
            case INT_MONTH:
                result = ResourceManager.getString(CheckNewVersionType.class, "MONTH");
                break;
            case INT_NONE:
                result = ResourceManager.getString(CheckNewVersionType.class, "NONE");
                break;
        }

        return result;
    }

    public int intValue() {
        return type;
    }

    /**
     * Zwraca obiekt dla zadanego typu.
     *
     * @param type typ wartości
     * @return instancja obiektu dla zadanego typu
     * @throws IllegalArgumentException jeśli nie rozpoznano typu
     */
    public CheckNewVersionType valueOf(int type) {
        // valueOf is an instance method, so it must be called on an existing value: DAY.valueOf(2)
        // returns MONTH, while 4 or -1 throws IllegalArgumentException.
        CheckNewVersionType result = null;

        switch (type) {
            case INT_DAY:
                result = CheckNewVersionType.DAY;
                break;
            case INT_WEEK:
                result = CheckNewVersionType.WEEK;
                break;
            case INT_MONTH:
                result = CheckNewVersionType.MONTH;
                break;
            case INT_NONE:
                result = CheckNewVersionType.NONE;
                break;
            default:
                throw new IllegalArgumentException("Argument 'type' is incorrect");
        }

        return result;
    }

    /**
     * @param value porównywana wartość
     * @return true - wartości "type" i przekazanego value są identyczne
     */
    public boolean equals(CheckNewVersionType value) {
        // Values match by code rather than by identity, so a deserialized copy equals its
        // constant; a null argument throws NullPointerException.
        if (this.type == value.intValue()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String toString() {
        // The text follows the resource files and is null when the code has no label.
        return getLabel();
    }

}
