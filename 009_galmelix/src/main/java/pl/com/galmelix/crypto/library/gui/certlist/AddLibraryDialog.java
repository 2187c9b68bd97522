package pl.com.galmelix.crypto.library.gui.certlist;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.FileSystems;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.crypto.provider.HardwareProvider;
import pl.com.galmelix.crypto.provider.NamedUri;
import pl.com.galmelix.crypto.provider.ProviderManager;
import pl.com.galmelix.crypto.settings.ProviderStore;
import pl.com.galmelix.crypto.settings.Settings;
import pl.com.galmelix.crypto.settings.XmlSettings;
import pl.com.galmelix.crypto.settings.CipherSettings;
import pl.com.galmelix.digitalsignature.dialogs.EscapeDialog;
import pl.com.galmelix.util.OSHelper;

/**
 *	Dialog wyboru i dodawania pliku biblioteki.
 */
public class AddLibraryDialog extends EscapeDialog{
	
	private static final String[] strings;
	
	/* Teksty odkodowywane przy ładowaniu klasy: dwa bloki danych, w których każdy fragment
	 * poprzedzony jest znakiem z jego długością (długość pierwszego fragmentu podana osobno). */
	static {
		String[] decoded = new String[24];
		int count = 0;
		String[] blocks = { "", "" };
		char[] firstLengths = { '\u0003', '&' };
		int[] keys = { 114, 40 };
		int[] mask = { 94, 27, 114, 117, 24, 78, 12 };
		for(int block = 0; block < blocks.length; block++){
			String data = blocks[block];
			int length = data.length();
			int segmentLength = firstLengths[block];
			int position = 0;
			while(length > 0){
				char[] chars = data.substring(position, position + segmentLength).toCharArray();
				for(int index = 0; index < chars.length; index++){
					chars[index] = (char)(chars[index] ^ (keys[block] ^ mask[index % 7]));
				}
				decoded[count++] = new String(chars).intern();
				position += segmentLength;
				if(position >= length) break;
				segmentLength = data.charAt(position);
				position++;
			}
		}
		strings = decoded;
	}
	
	private static final String title = MessageManager.getMessage(strings[21]);
	private static final String defaultPath = MessageManager.getMessage(strings[22]);
	
	private JTextField filePathField;
	
	private JTextField nameField;
	
	private JButton okButton;
	private JButton cancelButton;
	private JButton browseButton;
	
	private AddLibraryResult result;
	
	/* Ostatnio wybrana ścieżka pliku biblioteki */
	private String selectedPath;
	
	private JLabel linkLabel;
	
	private JLabel errorLabel;
	
	private CipherSettings settings;
	
	public AddLibraryDialog(boolean modal, CipherSettings settings){
		super((JDialog)null, modal);
		result = AddLibraryResult.CANCELED;
		initComponents(settings);
	}
	
	public AddLibraryDialog(JFrame parent, boolean modal, CipherSettings settings){
		super(parent, modal);
		result = AddLibraryResult.CANCELED;
		initComponents(settings);
	}
	
	public AddLibraryDialog(JDialog parent, boolean modal, CipherSettings settings){
		super(parent, modal);
		result = AddLibraryResult.CANCELED;
		initComponents(settings);
		if(parent != null) centerOn(parent);
	}
	
	public void initComponents(CipherSettings settings){
		addWindowListener(new AddLibraryWindowListener(this ));
		
		setResizable( false );
		setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
		
		/**  Obsługa ustawień operacji - domyślne ustawienia, gdy nie podano żadnych */
		if( settings == null ){
			settings = new XmlSettings();
			settings.setState( 0 );
		}
		this.settings = settings;
		this.updateTitle(settings);

		JPanel filePanel = new JPanel();
		(( FlowLayout ) filePanel.getLayout()).setAlignment( FlowLayout.LEFT );

		JPanel labelPanel = new JPanel();
		(( FlowLayout ) labelPanel.getLayout()).setAlignment( FlowLayout.LEFT );

		JPanel namePanel = new JPanel();
		(( FlowLayout ) namePanel.getLayout()).setAlignment( FlowLayout.LEFT );
		
		JPanel errorLabelPanel = new JPanel();
		(( FlowLayout ) errorLabelPanel.getLayout()).setAlignment( FlowLayout.LEFT );
		
		JPanel buttonPanel = new JPanel();
		
		/**  Ustawienie layoutu */
		GroupLayout layout = new GroupLayout(getContentPane() );
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING )
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.TRAILING, false )
								.addComponent(buttonPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
								.addComponent(filePanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
								.addComponent(errorLabelPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
								.addComponent(labelPanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
								.addComponent(namePanel, Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
								)
								.addContainerGap(5, Short.MAX_VALUE ))
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING )
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addComponent(namePanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(labelPanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.UNRELATED)
						.addComponent(errorLabelPanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
						.addComponent(filePanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(ComponentPlacement.RELATED)
				.addComponent(buttonPanel, GroupLayout.PREFERRED_SIZE, 44, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(5, Short.MAX_VALUE )));

		okButton = new JButton(MessageManager.getMessage(strings[8]));
		okButton.addActionListener(e -> onConfirm (e));
		buttonPanel.add( okButton );

		cancelButton = new JButton(MessageManager.getMessage(strings[23]));
		cancelButton.addActionListener(e -> onCancel(e ));
		buttonPanel.add( cancelButton );

		namePanel.add( new JLabel(MessageManager.getMessage(strings[9])));
		nameField = new JTextField();
		namePanel.add(nameField);
		nameField.setColumns(60);

		labelPanel.add( new JLabel(MessageManager.getMessage(strings[14])));
		linkLabel = new JLabel(MessageManager.getMessage(strings[5]));
		linkLabel.setForeground(Color.blue.darker());
		linkLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		linkLabel.addMouseListener(new LibraryLinkMouseListener ( this ));
		labelPanel.add( linkLabel );

		errorLabel = new JLabel(MessageManager.getMessage(strings[6]));
		errorLabel.setForeground(Color.red);
		errorLabelPanel.add(errorLabel);
		errorLabel.setVisible(false);
		
		filePathField = new JTextField();
		filePathField.setHorizontalAlignment(SwingConstants.LEFT);
		filePathField.setEditable(false);
		filePathField.setBackground(SystemColor.text);
		filePanel.add(filePathField);
		filePathField.setColumns(70);
		
		browseButton = new JButton( MessageManager.getMessage(strings[12]));
		browseButton.addActionListener(e -> onBrowse(e));
		filePanel.add( browseButton );

		getContentPane().setLayout(layout );
		getRootPane().setDefaultButton(okButton);
		pack();
		centerOnScreen();
		nameField.setText(defaultPath);
	}

	/** Obsługa zamknięcia dialogu przyciskiem anulowania (przerwanie operacji). */
	private void onCancel(ActionEvent evt){
		result = AddLibraryResult.CANCELED;
		dispose();
	}

	/** Obsługa zamknięcia dialogu przyciskiem potwierdzenia (potwierdzenie danych i zatwierdzenie
	 *  dodania biblioteki). */
	private void onConfirm(ActionEvent evt){
		if(nameField.getText().trim().isEmpty()) nameField.setText(defaultPath);
		if(filePathField.getText() != null && !filePathField.getText().isEmpty()
				&& nameField.getText() != null && !nameField.getText().isEmpty()){
			Settings settings = Settings.getInstance();
			if(settings != null){
				List<NamedUri> libraries = null;
				File d = new File(filePathField.getText());
				try {
					NamedUri library = new NamedUri(nameField.getText(), d.toURI());
					if(ProviderStore.canOpenProvider(library)){
						List<NamedUri> savedLibraries = ProviderStore.loadProviders();
						if(ProviderStore.registerProvider(library, savedLibraries)){
							result = AddLibraryResult.EXIST;
						} else {
							ProviderManager.addExtraProvider(new HardwareProvider(strings[3], d.toURI()));
							libraries = ProviderStore.addProvider(library, savedLibraries);
							if(!libraries.isEmpty()) result = AddLibraryResult.ADDED;
						}
					}

					if(getParent() != null && getParent().getClass().equals(LibraryListDialog.class) && libraries != null 
							&& !libraries.isEmpty()) ((LibraryListDialog)getParent()).updateList(libraries);
				} catch (Exception e) {
					// błąd dodawania biblioteki nie wstrzymuje zamknięcia dialogu
				}
			}
		}
		dispose();
	}

	/** Obsługa przycisku wyboru pliku - otwiera okno wyboru pliku. */
	private void onBrowse(ActionEvent evt){
		
		SwingUtilities.invokeLater(() -> {
			
				try {
					JFileChooser fileChooser;
					fileChooser = new JFileChooser();
					fileChooser.setApproveButtonText(MessageManager.getMessage(strings[2]));
					fileChooser.setDialogTitle(MessageManager.getMessage(strings[11]));
					FileNameExtensionFilter filter = createFileFilter();
					fileChooser.setMultiSelectionEnabled(false);
					fileChooser.setFileFilter(filter);
					// ustawienie poprzednio wybranego pliku
					if (selectedPath != null)
						fileChooser.setSelectedFile(new File(selectedPath));
	
					if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
						String absoluteSelectedPath = fileChooser.getSelectedFile()
								.getAbsolutePath();
						String name = nameField.getText();
						if(name.trim().isEmpty() || (selectedPath != null && name.equals(
								getFileName(selectedPath)))   || name.equals(defaultPath)) {
							// ustawienie domyslnej nazwy
							name = getFileName(absoluteSelectedPath);
						}
						nameField.setText(name);
						selectedPath = absoluteSelectedPath;
						filePathField.setText(selectedPath);
	
						NamedUri library = new NamedUri(name, new File(absoluteSelectedPath)
								.toURI());
	
						errorLabel.setVisible(!(ProviderStore.canOpenProvider(library)));
						repaint();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
	
		});
	}
	
	/** Zwaraca typ filtra plików w zależności od systemu operacyjnego. */
	private static FileNameExtensionFilter createFileFilter() {
		FileNameExtensionFilter filter;
		
		if(OSHelper.getOS() != null){
			String type = null;
			if(OSHelper.isWindows())
				type = strings[7];
			else if(OSHelper.isUnix() || OSHelper.isSolaris())
				type = strings[17];
			else if(OSHelper.isMac())
				type = strings[18];
			
			StringBuilder sb = new StringBuilder();
			sb.append( strings[16] );
			sb.append( type );
			sb.append( "" );
			String msg = sb.toString();
			filter = new FileNameExtensionFilter(msg, type);
		} else{
			filter = new FileNameExtensionFilter(strings[1], strings[0], strings[19], strings[10]);
		}
		return filter;
	}
	
	/** Aktualizuje tytuł dialogu w zależności od rodzaju operacji. */
	private void updateTitle(CipherSettings settings){
		if (settings.getState() == 1) setTitle(MessageManager.getMessage(strings[20]));
		else if (settings.getState() == 2) setTitle(MessageManager.getMessage(strings[4]));
		else setTitle(MessageManager.getMessage(strings[15]));
	}
	
	/** Zwraca nazwę pliku, po podanej ścieżdzie. */
	private String getFileName(String selectedPath2) {
		String pat = Pattern.quote(FileSystems.getDefault().getSeparator());
		String[] name = selectedPath2.split(pat);
		String nameName = name[name.length - 1];
		String[] extWithoutDot = nameName.split(strings[13]);
		nameName = extWithoutDot[0];
		return nameName;
	}

	/** Zwraca wynik dodawania biblioteki (anulowanie, biblioteka już istnieje, dodana pomyślnie). */
	public AddLibraryResult getResult(){
		return this.result;
	}
	
	/**
	 * 
	 * Metoda zwraca tytuł dialogu dodawania biblioteki.
	 * 
	 * @return Stringowy tytuł dialogu.
	 */
    static String getLibraryDialogTitle(){
    	return title;
    }

}
