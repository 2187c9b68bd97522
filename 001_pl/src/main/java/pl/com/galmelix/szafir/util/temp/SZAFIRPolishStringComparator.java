package pl.com.galmelix.szafir.util.temp;

import java.util.Comparator;

import pl.com.galmelix.util.PolishStringComparator;

/**
 * Porządek alfabetyczny nazw według polskiego alfabetu, bez rozróżniania wielkości liter
 * (nazwy plików w oknach wyboru plików).
 */
public class SZAFIRPolishStringComparator implements Comparator<String> {

    /**
     * Each instance keeps its own comparator.
     */
    private final PolishStringComparator comparator = new PolishStringComparator(PolishStringComparator.POLISH_CHARSET);

    public int compare(String s1, String s2) {
        // Null is compared as an empty string, so null and "" are equal. Lowercasing uses the
        // default locale.
        return comparator.compare(s1 == null ? "" : s1.toLowerCase(), s2 == null ? "" : s2.toLowerCase());
    }
}
