package pl.com.galmelix.szafir.ui.dialogs;

import java.awt.Frame;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import pl.com.galmelix.crypto.library.wrappers.AttributesWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapper;
import pl.com.galmelix.crypto.library.wrappers.CertificateInfoWrapperFactory;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.szafir.MainFrameFactory;
import pl.com.galmelix.szafir.resources.ResourceManager;

/**
 * Fabryka do tworzenia i wyświetlania dialogów.
 */
public class DialogFactory {
	
	/**
	 * A static factory, so the private constructor is used only to create the enclosing instance
	 * for the inner runner classes.
	 */
	private DialogFactory() {
	}

	/**
	 * Przygotowuje dialog wyboru klucza lub certyfikatu.
	 * 
	 * @param mode Tryb działania dialogu.
	 * @param title Tytuł ramki dialogu.
	 * @param certificateManager Menedżer certyfikatów.
	 * @return Dialog wyboru klucza lub certyfikatu.
	 */
	public static KeyCertDialog getKeyCertDialog(int mode, String title, ICertificateManager certificateManager) {
		return new KeyCertDialog(
				MainFrameFactory.getMainFrame(),
				true,
				mode,
				title,
				certificateManager,
				Logger.getLogger(KeyCertDialog.class.getName()));
	}

	/**
	 * Daje gotowy do wywołania dialog wyboru klucza lub certyfikatu.
	 * Dzięki temu metoda zwraca dialog bez czekania na zakończenie przetwarzania. Dzięki
	 * temu po jego wywołaniu możemy pobrać od niego obiekt dialogu i przerwać ewentualne
	 * jego oczekiwanie na odpowiedź użytkownika.
	 * 
	 * @param mode Tryb działania dialogu.
	 * @param title Tytuł ramki dialogu.
	 * @param certificateManager Menedżer certyfikatów.
	 * @return Obiekt uruchamiający dialog wyboru klucza lub certyfikatu.
	 */
	public static KeyCertDialogRunner getKeyCertDialogRunner(int mode, String title, ICertificateManager certificateManager) {
		// The runner is an inner class, so it needs a DialogFactory instance. Nothing else is done
		// with that instance.
		return (new DialogFactory()).new KeyCertDialogRunner(mode, title, certificateManager);
	}

	/**
	 * Tworzy dialog do sprawdzania kodu PIN.
	 * 
	 * @param mainFrame Ramka rodzica dialogu.
	 * @param certInfo informacja o certyfikacie, dla którego prowadzona jest
	 * aktualna operacja.
	 * @param pinError Czy wyświetlić informacje o nieprawidłowym PIN.
	 * @return Gotowy do wywołania dialog PIN-owy.
	 */
	public static PINDialog getPINDialog(Frame mainFrame, KeyCertInfo certInfo, boolean pinError) {
		
		String title = ResourceManager.getString(PINDialog.class, "title");
		String ok = ResourceManager.getString("button.ok");
		String cancel = ResourceManager.getString("button.cancel");
		
		PINDialog dialog = new PINDialog(mainFrame, true, title, ok, cancel, certInfo, pinError);
		return dialog;
	}

	/**
	 * Daje gotowy do wywołania dialog żądania podania kodu PIN.
	 * Dzięki temu metoda zwraca dialog bez czekania na zakończenie przetwarzania. Dzięki
	 * temu po jego wywołaniu możemy pobrać od niego obiekt dialogu i przerwać ewentualne
	 * jego oczekiwanie na odpowiedź użytkownika.
	 * 
	 * @param mainFrame Ramka rodzica dialogu.
	 * @param certInfo informacja o certyfikacie, dla którego prowadzona jest
	 * aktualna operacja.
	 * @param pinError Czy wyświetlić informacje o nieprawidłowym PIN.
	 * @return Obiekt uruchamiający dialog żądania podania kodu PIN.
	 */
	public static PINDialogRunner getPINDialogRunner(Frame mainFrame, KeyCertInfo certInfo, boolean pinError) {
		return (new DialogFactory()).new PINDialogRunner(mainFrame, certInfo, pinError);
	}

	/**
	 * Tworzy dialog żądania decyzji użytkownika.
	 * 
	 * @param title Tytuł ramki dialogu.
	 * @param msg Tekst wiadomości ze żądaniem wyboru.
	 * @param acceptButtonLabel Etykieta buttona potwierdzającego (
	 *        <code>null</code> - żadna).
	 * @param cancelButtonLabel Etykieta buttona anulującego (
	 *        <code>null</code> - żadna).
	 * @return Dialog do podjęcia decyzji przez użytkownika.
	 */
	public static DecisionDialog getDecisionDialog(String title, String msg,
			String acceptButtonLabel, String cancelButtonLabel) {
		return new DecisionDialog(MainFrameFactory.getMainFrame(), true,
				title, msg, acceptButtonLabel, cancelButtonLabel);
	}

	/**
	 * Tworzy dialog żądania decyzji użytkownika.
	 * 
	 * @param title Tytuł ramki dialogu.
	 * @param msg Tekst wiadomości ze żądaniem wyboru.
	 * @param acceptButtonLabel Etykieta buttona potwierdzającego (
	 *        <code>null</code> - żadna).
	 * @param cancelButtonLabel Etykieta buttona anulującego (
	 *        <code>null</code> - żadna).
	 * @param alignmentCenter Czy treść wiadomości ma być wyśrodkowana.
	 * @return Dialog do podjęcia decyzji przez użytkownika.
	 */
	public static DecisionDialog getDecisionDialog(String title, String msg, String acceptButtonLabel, String cancelButtonLabel, boolean alignmentCenter) {
		return new DecisionDialog(MainFrameFactory.getMainFrame(), true, title, msg, acceptButtonLabel,
				cancelButtonLabel, alignmentCenter);
	}

	/**
	 * Tworzy dialog żądania podawania daty z czasem.
	 * 
	 * @param date Data początkowa.
	 * @return Dialog do podawania daty z czasem.
	 */
	public static SzafirDateTimeDialog getDateTimeDialog(Date date) {
		// The 0 is passed through to SzafirDateTimeDialog as-is.
		return new SzafirDateTimeDialog(MainFrameFactory.getMainFrame(), true,
				0, date);
	}

	/**
	 * Tworzy dialog wyświetlający informacje o atrybutach.
	 * 
	 * @param title Tytuł ramki okna dialogowego.
	 * @param attrs Lista atrybutów do wyświetlenia.
	 * @return Dialog wyświetlający listę dostępnych atrybutów.
	 */
	public static AttributesInfoDialog getAttributesInfoDialog(String title,
			AttributesWrapper[] attrs) {
		return new AttributesInfoDialog(
				MainFrameFactory.getMainFrame(), true, title, attrs);
	}

	/**
	 * Wyświetla w nowym oknie dialogowym informację o certyfikacie.
	 * 
	 * @param certInfo Informacja o certyfikacie.
	 * @see {@link CertificateInfoWrapperFactory}
	 */
	public static void showCertificateInfoDialog(CertificateInfoWrapper certInfo) {
		CertificateInfoDialog dialog = new CertificateInfoDialog(MainFrameFactory.getMainFrame(), true, certInfo);
		dialog.setVisible(true);
	}

	/**
	 * Wyświetla w nowym oknie dialogowym informację o certyfikacie.
	 * 
	 * @param certInfo Informacja o certyfikacie.
	 * @see {@link KeyCertInfo}
	 */
	public static void showCertificateInfoDialog(KeyCertInfo certInfo) {
		// Any failure while building the wrapper or the dialog is only printed, and no dialog
		// appears.
		try {
			CertificateInfoWrapperFactory factory = new CertificateInfoWrapperFactory();
			CertificateInfoWrapper certificate = factory.createCertificateInfoWrapper(certInfo, false);
			
			CertificateInfoDialog dialog = new CertificateInfoDialog(MainFrameFactory.getMainFrame(), true, certificate);
			dialog.setVisible(true);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Pokazuje dialog z żądaniem użytkownika podania informacji
	 * tekstowej.
	 * 
	 * @param title Tytuł dialogu.
	 * @param message Wiadomość dialogu.
	 * @param text Domyślna wartość treści wejściowej.
	 * @return Ciąg znaków z informacją wejściową.
	 */
	public static String showInputDialog(String title, String message, String text) {
		
		// Returns null when the user cancels or closes the input dialog.
		String result = (String) JOptionPane.showInputDialog(
				MainFrameFactory.getMainFrame(),
				message,
				title,
				JOptionPane.QUESTION_MESSAGE,
				null,
				null,
				text);
		
		return result;
	}

	/**
	 * Pokazuje dialog informacyjny programu.
	 */
	public static void showAboutDialog() {
		
		AboutDialog dialog = new AboutDialog(MainFrameFactory.getMainFrame(), true);
		dialog.setVisible(true);
	}

	/**
	 * Dzięki tej klasie można pobrać od razu okno dialogowe, dzięki czemu
	 * można je modyfikować jeszcze przed jego wywołaniem.
	 */
	public class KeyCertDialogRunner implements Runnable {

		/**
		 * This stays null until run() has started, so getDialog() returns null before that point.
		 */
		private KeyCertDialog dialog = null;
		private int mode = -1;
		private String title = null;
		private ICertificateManager certificateManager = null;

		// Zabronienie tworzenia publicznego obiektu tej klasy.
		private KeyCertDialogRunner(int mode, String title, ICertificateManager certificateManager) {
			
			this.mode = mode;
			this.title = title;
			this.certificateManager = certificateManager;
		}

		@Override
		public void run() {
			
			// setVisible blocks here while the modal dialog is open, so another thread can read
			// getDialog() while it is showing.
			this.dialog = DialogFactory.getKeyCertDialog(mode, title, certificateManager);
			this.dialog.setVisible(true);
		}

		/**
		 * @return Instancja tworzonego okna dialogowego.
		 */
		public KeyCertDialog getDialog() {
			return this.dialog;
		}
	}

	/**
	 * Dzięki tej klasie można pobrać od razu okno dialogowe, dzięki czemu
	 * można je modyfikować jeszcze przed jego wywołaniem.
	 */
	public class PINDialogRunner implements Runnable {

		private Frame mainFrame = null;
		private PINDialog dialog = null;
		private KeyCertInfo certInfo = null;
		private boolean pinError = false;

		// Zabronienie tworzenia publicznego obiektu tej klasy.
		private PINDialogRunner(Frame mainFrame, KeyCertInfo certInfo, boolean pinError) {
			this.mainFrame = mainFrame;
			this.certInfo = certInfo;
			this.pinError = pinError;
		}

		@Override
		public void run() {
			
			this.dialog = DialogFactory.getPINDialog(this.mainFrame, this.certInfo, this.pinError);
			// The PIN dialog is kept above other windows so it is not hidden behind them.
			this.dialog.setAlwaysOnTop(true);
			this.dialog.setVisible(true);
		}

		/**
		 * @return Instancja tworzonego okna dialogowego.
		 */
		public PINDialog getDialog() {
			return this.dialog;
		}
	}

}
