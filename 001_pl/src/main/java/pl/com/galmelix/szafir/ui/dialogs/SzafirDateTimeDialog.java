package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Frame;
import java.util.Date;

import pl.com.galmelix.util.swing.dialog.DateTimeDialog;

/**
 * Adds no behaviour of its own; every argument goes straight to DateTimeDialog.
 */
public class SzafirDateTimeDialog extends DateTimeDialog {

    /**
     * Tworzy dialog do wyboru daty lub czasu.
     * @param parent Okno, na tle którego wyświetli się panel wyboru (może zostać null).
     * @param mode Określa, czy dialog ma pozwalać tylko wybrać datę, czy tylko czas, czy datę i czas.
     */
    public SzafirDateTimeDialog(Frame parent, boolean modal, int mode) {
	// A null start date is passed on, so the parent class decides the initial value.
	this(parent, modal, mode, null);
    }

    /**
     * Tworzy dialog do wyboru daty lub czasu.
     * @param parent Okno, na tle którego wyświetli się panel wyboru (może zostać null).
     * @param mode Określa, czy dialog ma pozwalać tylko wybrać datę, czy tylko czas, czy datę i czas.
     * @param date Początkowa wartość daty i czasu (może zostać null).
     */
    public SzafirDateTimeDialog(Frame parent, boolean modal, int mode, Date date) {
	super(parent, modal, mode, date);
    }
}
