package pl.com.galmelix.util.swing.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.UIManager;

/**
 * Lets the user pick a date, a time, or both, in a spinner. {@link #getDateTime()} gives the value
 * picked once the dialog is closed with OK, null when it was cancelled.
 */
public class DateTimeDialog extends AbstractDialog {

	private static final long serialVersionUID = 1L;

	/** Date and time. */
	public static final int MODE_DATE_TIME = 0;
	/** Date only. */
	public static final int MODE_DATE = 1;
	/** Time only. */
	public static final int MODE_TIME = 2;

	private final JSpinner spinner;

	private Date dateTime = null;

	/**
	 * @param mode {@link #MODE_DATE_TIME}, {@link #MODE_DATE} or {@link #MODE_TIME}
	 * @param date the value shown first; null shows the present moment
	 */
	public DateTimeDialog(Frame parent, boolean modal, int mode, Date date) {
		super(parent, modal);
		// The null start and end bounds leave the date unbounded. Calendar.MINUTE is the field the
		// arrows step at first.
		spinner = new JSpinner(new SpinnerDateModel(date != null ? date : new Date(), null, null,
				Calendar.MINUTE));
		// Any mode other than MODE_DATE or MODE_TIME shows both parts. The mode only changes the
		// pattern: the value still holds a full date and time, so a time-only pick keeps the date
		// of the starting value.
		String pattern = mode == MODE_DATE ? "yyyy-MM-dd" : mode == MODE_TIME ? "HH:mm:ss" : "yyyy-MM-dd HH:mm:ss";
		spinner.setEditor(new JSpinner.DateEditor(spinner, pattern));

		JButton okButton = new JButton(UIManager.getString("OptionPane.okButtonText"));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				try {
					// This takes text typed but not yet committed. Without it, getValue() would
					// return the value from before the typing.
					spinner.commitEdit();
				} catch (ParseException ex) {
					// the last valid value stays
				}
				dateTime = (Date) spinner.getValue();
				dispose();
			}
		});
		JButton cancelButton = new JButton(UIManager.getString("OptionPane.cancelButtonText"));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				dateTime = null;
				dispose();
			}
		});

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(spinner, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Enter triggers OK, so it commits the typed text as well.
		getRootPane().setDefaultButton(okButton);
		// Escape only disposes the dialog and leaves dateTime null, so it reads as Cancel.
		addEscapeAction();
		packAndCenterByFrame();
	}

	/** The value picked, or null when the dialog was cancelled (or not closed with OK yet). */
	public Date getDateTime() {
		return dateTime;
	}
}
