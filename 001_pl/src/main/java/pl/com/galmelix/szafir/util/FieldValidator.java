/*
 * Validates Swing form fields one at a time against a shared BooleanBox flag. Each public method
 * trims the field text and treats empty input as valid only when emptyAllowed is true. It then
 * checks the format and passes the verdict to mark, which recolours the label and can only clear
 * the flag. The flag must therefore be true before a pass, and it is false afterwards if any field
 * failed.
 */
package pl.com.galmelix.szafir.util;

import java.awt.Color;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import pl.com.galmelix.d.primitives.BooleanBox;
import pl.com.galmelix.szafir.earchiwum.NIPType;

/**
 * Sprawdza pola formularzy metadanych e-Archiwum. Każda metoda zwraca wartość pola (albo
 * <code>null</code> dla pola pustego lub błędnego); przy błędzie etykieta pola robi się czerwona,
 * a <code>ok.value</code> - <code>false</code> (pozostaje tak dla kolejnych pól).
 */
public class FieldValidator {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;]+");
    /**
     * Two letters, then 2 to 12 characters drawn from digits, letters, + and *. It is matched
     * after spaces are removed.
     */
    private static final Pattern EU_NIP = Pattern.compile("[A-Za-z]{2}[0-9A-Za-z+*]{2,12}");

    private FieldValidator() {
    }

    /**
     * @param emptyAllowed czy pole może być puste
     */
    public static String getText(JTextComponent field, JLabel label, BooleanBox ok, boolean emptyAllowed) {
        String text = field.getText() == null ? "" : field.getText().trim();
        if (text.length() == 0) {
            // Empty input returns null in both cases. It turns the label red and clears the flag
            // only when emptyAllowed is false.
            return mark(label, ok, emptyAllowed, null);
        }
        return mark(label, ok, true, text);
    }

    /**
     * Kwota: liczba nieujemna, część dziesiętna po kropce lub przecinku.
     */
    public static Double getAmount(JTextComponent field, JLabel label, BooleanBox ok, boolean emptyAllowed) {
        // Spaces are removed and a comma becomes a dot, so 1 234,50 is parsed as 1234.50.
        String text = field.getText() == null ? "" : field.getText().trim().replace(" ", "").replace(',', '.');
        if (text.length() == 0) {
            mark(label, ok, emptyAllowed, null);
            return null;
        }
        try {
            Double value = Double.valueOf(text);
            // Negative values, infinity and NaN (which Double.valueOf accepts as text) fall
            // through to the failure marking below, as do strings that cannot be parsed.
            if (value.doubleValue() >= 0 && !value.isInfinite() && !value.isNaN()) {
                mark(label, ok, true, text);
                return value;
            }
        } catch (NumberFormatException ex) {
            // błędna liczba
        }
        mark(label, ok, false, null);
        return null;
    }

    /**
     * NIP: polski - 10 cyfr z cyfrą kontrolną (myślniki dozwolone), europejski - kod kraju i numer,
     * inny - dowolny tekst.
     */
    public static String getNIP(JTextComponent field, JLabel label, BooleanBox ok, boolean emptyAllowed, NIPType type) {
        String text = field.getText() == null ? "" : field.getText().trim();
        if (text.length() == 0) {
            return mark(label, ok, emptyAllowed, null);
        }
        boolean valid;
        if (type == NIPType.PL) {
            String digits = text.replace("-", "");
            // The nine weights cover the first nine digits, and the tenth digit is the check
            // digit. Example: 123-456-32-18 becomes 1234563218 with weighted sum 118; 118 mod 11 =
            // 8, which equals the last digit, so the NIP is valid.
            valid = checkDigits(digits, new int[] {6, 5, 7, 2, 3, 4, 5, 6, 7}, 10);
            // The NIP that is returned is the digit string without dashes.
            text = digits;
        } else if (type == NIPType.Europe) {
            // Spaces are ignored only for matching; the returned value keeps them as typed.
            valid = EU_NIP.matcher(text.replace(" ", "")).matches();
        } else {
            // Any other type, null included, accepts any non-empty text.
            valid = true;
        }
        return mark(label, ok, valid, valid ? text : null);
    }

    /**
     * REGON: 9 albo 14 cyfr z cyfrą kontrolną.
     */
    public static String getREGON(JTextComponent field, JLabel label, BooleanBox ok, boolean emptyAllowed) {
        String text = field.getText() == null ? "" : field.getText().trim().replace("-", "").replace(" ", "");
        if (text.length() == 0) {
            return mark(label, ok, emptyAllowed, null);
        }
        // The text is tried as 9 digits, then as 14, so only a string of exactly one of these
        // lengths can pass. Example: 123456785 has weighted sum 192; 192 mod 11 = 5, which equals
        // the ninth digit.
        boolean valid = checkDigits(text, new int[] {8, 9, 2, 3, 4, 5, 6, 7}, 9)
                || checkDigits(text, new int[] {2, 4, 8, 5, 0, 9, 7, 3, 6, 1, 2, 4, 8}, 14);
        return mark(label, ok, valid, valid ? text : null);
    }

    /**
     * Lista adresów e-mail oddzielonych przecinkiem lub średnikiem.
     */
    public static String getEMailList(JTextComponent field, JLabel label, BooleanBox ok, boolean emptyAllowed) {
        String text = field.getText() == null ? "" : field.getText().trim();
        if (text.length() == 0) {
            return mark(label, ok, emptyAllowed, null);
        }
        // split drops trailing empty pieces, so a trailing separator is accepted. An empty piece
        // at the start or between two separators fails the pattern. The original text, separators
        // included, is what gets returned.
        String[] addresses = text.split("[,;]");
        boolean valid = true;
        for (int i = 0; i < addresses.length; i++) {
            if (!EMAIL.matcher(addresses[i].trim()).matches()) {
                valid = false;
            }
        }
        return mark(label, ok, valid, valid ? text : null);
    }

    /**
     * Cyfry z cyfrą kontrolną: suma iloczynów przez wagi modulo 11 (10 daje 0) równa ostatniej
     * cyfrze.
     */
    private static boolean checkDigits(String digits, int[] weights, int length) {
        // Wrong length or any non-digit is rejected before weighting, so every charAt below is in
        // range.
        if (digits.length() != length || !digits.matches("[0-9]+")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < weights.length; i++) {
            sum += (digits.charAt(i) - '0') * weights[i];
        }
        int control = sum % 11;
        // A remainder of 10 has no single-digit check value. A 10-digit NIP is then invalid, while
        // the REGON lengths use 0.
        if (control == 10) {
            if (length == 10) {
                return false;
            }
            control = 0;
        }
        return control == digits.charAt(length - 1) - '0';
    }

    private static String mark(JLabel label, BooleanBox ok, boolean valid, String value) {
        if (valid) {
            label.setForeground(UIManager.getColor("Label.foreground"));
        } else {
            label.setForeground(Color.RED);
            // The flag is only ever cleared here and never set back to true.
            ok.value = false;
        }
        return value;
    }
}
