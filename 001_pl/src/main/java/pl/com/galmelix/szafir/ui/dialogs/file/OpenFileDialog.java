package pl.com.galmelix.szafir.ui.dialogs.file;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.FileManager;
import pl.com.galmelix.szafir.util.viewer.ViewerComplexPanel;
import pl.com.galmelix.szafir.util.viewer.ViewerPanel;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.FileListCellRenderer;

/**
 * Dialog wyboru pliku.
 */
public class OpenFileDialog extends AbstractFileDialog {
	/**
	 * Zmienna przechowuje tryb dialogu ustawiony dla pojedynczego wyboru
	 */
	public static final int MODE_SINGLE_SELECTION = 1;
	/**
	 * Zmienna przechowuje tryb dialogu ustawiony dla wielokrotnego wyboru
	 */
	public static final int MODE_MULTIPLE_SELECTION = 2;

	/**
	 * Zmienna przechowuje aktualnie wybrany tryb dialogu. (Pojedynczy lub
	 * wielokrotny wybór)
	 */
	private int selectionMode = -1;

	/**
	 * Zmienna przechowuje informację, czy zmiany wartości listy
	 * &quot;szukaj w:&quot; mają być obsługiwane.
	 */
	private boolean lookInFlag = false;

	/**
	 * Lista przechowuje zaznaczone pliki
	 */
	private List selectedFiles = new ArrayList();

	/**
	 * Filtr akceptowania wybranych plikow
	 */
	private FileFilter acceptFilter = null;

	/**
	 * Elementu Panel przechowywujący komponent do podglądu pliku.
	 */
	private ViewerComplexPanel viewer = null;

	/**
	 * Lista wybranych plików
	 */
	private List result = null;

	/**
	 * Zmienna informuje, czy ma byc zwracana wartosc hasza pliku wybranego do
	 * otwarcia. Wartoś hasza jest zapisywana do mapy, z ktorej można ją odczytać.
	 */
	private boolean hashEnabled = true;

	/**
	 * Mapa przechowywuje hasz wybranych plikow
	 */
	private Map fileHashMap = new TreeMap();

	/**
	 * Zmienna przechowyje indeks listy rozwijanej filtowania plikow, ktory jest
	 * automatcznie zaznaczany. Wartosc tej zmiennej mozna ustawic metoda
	 * {@link #setDefaultFilterIndex(int)}.
	 * <p>
	 * Domyslnie indeks wskazuje wartosc 0.
	 * </p>
	 */
	private int defaultFilterIndex = 0;

	private javax.swing.JButton acceptButton;
	private javax.swing.JPanel bottomPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JList fileList;
	private javax.swing.JLabel fileNameLabel;
	private javax.swing.JTextField fileNameTextField;
	private javax.swing.JComboBox filterComboBox;
	private javax.swing.JLabel filterLabel;
	private javax.swing.JPanel folderPanel;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JSplitPane jSplitPane1;
	private javax.swing.JToolBar jToolBar1;
	private javax.swing.JComboBox lookInComboBox;
	private javax.swing.JLabel lookInLabel;
	private javax.swing.JToggleButton previewButton;
	private javax.swing.JProgressBar progressBar;
	private javax.swing.JComboBox sortModeComboBox;
	private javax.swing.JLabel sortModeLabel;
	private javax.swing.JPanel topPanel;
	private javax.swing.JButton upButton;
	private javax.swing.JPanel viewPanel;

	/**
	 * Konstruktor dialogu wyboru plikow.
	 * <p>
	 * Teksty dialogu sa pobierane z ResourceManager.
	 * </p>
	 *
	 * @param parent
	 *            komponent nadrzedny
	 * @param modal
	 *            parametr okresla modalnosc okna
	 * @param selectionMode
	 *            tryb pracy okna
	 * @param id
	 *            identyfikator
	 * @param directory
	 *            domyslny folder
	 */
	OpenFileDialog(Frame parent, boolean modal, int selectionMode, String id, File directory) {
		this(parent, modal, selectionMode, id, directory, true);
	}

	/**
	 * Konstruktor dialogu wyboru plikow.
	 * <p>
	 * Teksty dialogu sa pobierane z ResourceManager.
	 * </p>
	 *
	 * @param parent
	 *            komponent nadrzedny
	 * @param modal
	 *            parametr okresla modalnosc okna
	 * @param selectionMode
	 *            tryb pracy okna
	 * @param id
	 *            identyfikator
	 * @param directory
	 *            domyslny folder
	 * @param hashEnabled
	 *            parametr informuje czy ma zwrocic hasza otwieranego pliku
	 */
	OpenFileDialog(Frame parent, boolean modal, int selectionMode, String id, File directory, boolean hashEnabled) {
		super(parent, modal, id, directory);

		// Both fields must be set before initComponents. A mode other than the two constants keeps
		// the field value but sets no title, no name label and no list selection mode.
		this.selectionMode = selectionMode; // Pojedynczy lub wielokrotny wybór
		this.hashEnabled = hashEnabled; // czy ma zwrocic hasza otwieranego pliku
		initComponents(); // Zainicjuj komponenty dialogu
		// The texts come from ResourceManager and overwrite the literal Polish texts set in
		// initComponents. For that reason this call must come after initComponents.
		setRes2Component();
		addEscapeAction(); // Dodaj akcję do dialogu( reakcja na klawisz ESC)

		switch (selectionMode) {
		case MODE_SINGLE_SELECTION:
			// Ustawienia dialogu w trybie pojedyńczego wyboru
			setTitle(ResourceManager.getString(OpenFileDialog.class, "title.1"));
			fileNameLabel.setText(ResourceManager.getString(OpenFileDialog.class, "fileName.label.1") + ": ");
			fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			break;
		case MODE_MULTIPLE_SELECTION:
			// Ustawienia dialogu w trybie wielokrotnego wyboru
			setTitle(ResourceManager.getString(OpenFileDialog.class, "title.2"));
			fileNameLabel.setText(ResourceManager.getString(OpenFileDialog.class, "fileName.label.2") + ": ");
			fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			break;
		}
		// The viewer is created after initComponents because viewPanel must already exist. It is
		// placed in a one-cell grid so that it fills the panel.
		viewer = new ViewerComplexPanel(true, true, Logger.getLogger(ViewerPanel.class.getName()));

		viewPanel.setLayout(new GridLayout(1, 1));
		viewPanel.add(viewer);

		lookInComboBox.setRenderer(new LookInCellRenderer());
		fileList.setBackground(Color.WHITE);
		// This replaces the placeholder model from initComponents. The handlers cast list elements
		// to File, so the list must hold only File objects.
		fileList.setModel(new DefaultListModel());
		fileList.setCellRenderer(new FileListCellRenderer(true));
		// Enter anywhere in the dialog triggers the accept button. The button starts disabled, so
		// this does nothing until update enables it.
		getRootPane().setDefaultButton(acceptButton);
		acceptButton.setEnabled(false);

		progressBar.setVisible(false);

		// pobiera listę specjlanych folderów i wyświetla je w panelu
		JList specialFolderList = getSpecialFolderList(); // lista specjlanych
															// folderów
		specialFolderList.setOpaque(false);
		specialFolderList.setBackground(folderPanel.getBackground());
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(specialFolderList);

		folderPanel.setLayout(new GridLayout(1, 1));
		folderPanel.add(scrollPane);

		// Packing and centering come last, after the viewer and folder list are added, so their
		// sizes are counted.
		packAndCenterByFrame();
	}

	private void setRes2Component() {

		lookInLabel.setText(ResourceManager.getString(AbstractFileDialog.class, "lookIn.label"));
		filterLabel.setText(ResourceManager.getString(AbstractFileDialog.class, "filter.label"));

		acceptButton.setText(ResourceManager.getString("button.select"));
		cancelButton.setText(ResourceManager.getString("button.cancel"));
		upButton.setText(ResourceManager.getString("button.folderUp"));
		previewButton.setText(ResourceManager.getString("button.preview"));
		// The padding spaces separate the label from the preview button in the toolbar.
		sortModeLabel.setText("    " + ResourceManager.getString(OpenFileDialog.class, "label.sortMode") + " ");

		DefaultComboBoxModel comboBoxModel = new DefaultComboBoxModel();

		// The order of these two entries fixes their meaning in sortModeComboBoxItemStateChanged:
		// index 0 sets sortMode to 0 and index 1 sets it to 1.
		comboBoxModel.addElement(ResourceManager.getString(OpenFileDialog.class, "comboBox.sortMode.0"));
		comboBoxModel.addElement(ResourceManager.getString(OpenFileDialog.class, "comboBox.sortMode.1"));

		sortModeComboBox.setModel(comboBoxModel);
	}

	/**
	 * Metoda ustawia filtr akceptowania wybranych plików.
	 * <p>
	 * Filtr okresla pliki akceptowane w metodzie {@link #accept(File)}.
	 * </p>
	 *
	 * @param acceptFilter
	 *            filtr ustawiany
	 * @param windowTitle
	 *            tytul okna, ustawiany gdy nie jest pusty
	 */
	public void setAcceptFilter(FileFilter acceptFilter, String windowTitle) {
		this.acceptFilter = acceptFilter;
		// An empty or null title keeps the title set for the selection mode. The filter is used
		// only for rows selected after this call.
		if (!StringUtil.isEmpty(windowTitle)) {
			this.setTitle(windowTitle);
		}
	}

	/**
	 * Metoda ustawia indeks listy rozwijanej filtowania plikow, ktory jest
	 * automatcznie zaznaczany w liscie filtrow. Jest to indeks startowy
	 * <b>filterComboBox</b>, ktory jest podswietlany.
	 * <p>
	 * Domyslnie indeks wskazuje wartosc 0.
	 * </p>
	 *
	 * @param index
	 *            numer indexu startowego listy rozwijanej filtrow
	 */
	public void setDefaultFilterIndex(int index) {
		this.defaultFilterIndex = index;
	}

	/**
	 * Metoda umozliwia zablokowanie oraz odblokowanie podgladu przegladanych
	 * plikow.
	 * <p>
	 * Domyslnie podglad jest ustawiony na wlaczony.
	 * </p>
	 *
	 * @param preview
	 *            parametr definiuje, czy podglad ma byc wyswietlany.
	 */
	public void setPreview(boolean preview) {
		previewButton.setSelected(preview);
	}

	/**
	 * Metoda zwracajaca wybrane pliki zaakceptowane metoda {@link #accept(File)}.
	 *
	 * @return przekazuje wybrane pliki w formie tabeli obiektow klasy File lub
	 *         null, gdy wybor nie zostal zatwierdzony
	 */
	public File[] getSelectedFiles() {
		// A copy as an array is returned. It may be empty if accept was pressed with no accepted
		// file.
		if (result != null) {
			return (File[]) result.toArray(new File[result.size()]);
		} else {
			return null;
		}
	}

	/**
	 * Metoda zwracajaca pierwszy z wybranych plikow.
	 *
	 * @return przekazuje zaznaczony plik w formie obiektow klasy File
	 */
	public File getSelectedFile() {
		// Returns null both before confirmation and when the confirmed list is empty.
		if (result != null && result.size() > 0) {
			return (File) result.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Metoda zwracajaca mape z haszem otwieranego pliku. Kluczem jest nazwa
	 * absolutna pliku, a jego wartoscia hasz.
	 *
	 * @return przekazuje mape haszy otwieranych plikow
	 */
	public Map getFileHashMap() {
		// The map itself is returned, not a copy, so later previews in a still open dialog add to
		// what the caller holds.
		return this.fileHashMap;
	}

	/**
	 * Metoda generalnie aktualizuje rzeczy zwiazane z podgladem plikow oraz
	 * nazwami otwieranych plikow.
	 */
	private void update() {
		// Ustaw nazwę pliku
		if (selectedFiles.isEmpty()) {
			fileNameTextField.setText(null); // Wyczyść zawartość pola
		} else {
			// Ilość plików większa niż jeden
			if (selectedFiles.size() != 1) {
				// With several files, the names are quoted and separated by spaces. For example
				// a.txt and b.pdf give "a.txt" "b.pdf". A single file is shown without quotes.
				String fileNames = "";
				for (int i = 0; i < selectedFiles.size(); ++i) {
					File f = (File) selectedFiles.get(i);
					if (i != 0) {
						fileNames += " ";
					}
					fileNames += "\"" + f.getName() + "\"";
				}
				fileNameTextField.setText(fileNames);

			} else {
				File f = (File) selectedFiles.get(0);
				fileNameTextField.setText(f.getName());
			}
		}

		// PODGLĄD PLIKÓW
		int idx[] = fileList.getSelectedIndices();
		// The preview is opened only when the preview panel is visible and exactly one row is
		// selected. Hiding the panel, selecting several rows or selecting a folder closes whatever
		// document was open.
		if (!viewPanel.isVisible()) {
			// Zamknięcie podglądu dokumentu, gdy podgląd jest ukryty
			viewer.close();
		} else if (idx.length != 1) // jeśli nie jest zaznaczony dokładnie jeden obiekt
		{
			// Dodatkowo : Zamknięcie podglądu dokumentu, gdy zaznaczone dwa
			// obiekty.
			viewer.close();
		} else // jeden obiekt.
		{
			boolean show = false;
			File f = (File) fileList.getSelectedValue();

			// The selected row is previewed only if it is a regular file. Folders fall through to
			// the close below.
			if (f.isFile() && !f.isDirectory()) {
				// Dodatkowo : Podgląd dokumentu dla pojedynczego pliku
				viewer.open(f);
				// jezeli ma policzyc hasza wybranego pliku
				if (hashEnabled) {
					try {
						byte[] hash = CryptoHelper.getHash(f);
						// The key is the absolute path, so previewing the same file again replaces
						// its entry. Entries for files that were previewed but later deselected
						// stay in the map.
						fileHashMap.put(f.getAbsolutePath(), hash);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				show = true;
			}

			if (!show) {
				// Dodatkowo : Zamknięcie podglądu dokumentu, jeśli katalog
				viewer.close();
			}
		}

		// activate
		acceptButton.setEnabled(selectedFiles.size() > 0);
	}

	/*
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		topPanel = new javax.swing.JPanel();
		lookInLabel = new javax.swing.JLabel();
		lookInComboBox = new javax.swing.JComboBox();
		jToolBar1 = new javax.swing.JToolBar();
		upButton = new javax.swing.JButton();
		previewButton = new javax.swing.JToggleButton();
		sortModeLabel = new javax.swing.JLabel();
		sortModeComboBox = new javax.swing.JComboBox();
		bottomPanel = new javax.swing.JPanel();
		fileNameLabel = new javax.swing.JLabel();
		fileNameTextField = new javax.swing.JTextField();
		cancelButton = new javax.swing.JButton();
		acceptButton = new javax.swing.JButton();
		filterLabel = new javax.swing.JLabel();
		filterComboBox = new javax.swing.JComboBox();
		jPanel1 = new javax.swing.JPanel();
		progressBar = new javax.swing.JProgressBar();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		folderPanel = new javax.swing.JPanel();
		jSplitPane1 = new javax.swing.JSplitPane();
		jScrollPane2 = new javax.swing.JScrollPane();
		fileList = new javax.swing.JList();
		viewPanel = new javax.swing.JPanel();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		lookInLabel.setText("Szukaj w: ");

		lookInComboBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				lookInComboBoxItemStateChanged(evt);
			}
		});

		jToolBar1.setFloatable(false);
		jToolBar1.setRollover(true);
		upButton.setIcon(
				new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/" + "dialogs/icon-up-nav16.gif")));
		upButton.setText("Do góry");
		upButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				upButtonActionPerformed(evt);
			}
		});

		jToolBar1.add(upButton);

		previewButton.setIcon(
				new javax.swing.ImageIcon(getClass().getResource("/pl/com/galmelix/szafir/resources/image/" + "viewer/icon-viewer16.gif")));
		previewButton.setSelected(true);
		previewButton.setText("Podgląd");
		previewButton.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				previewButtonItemStateChanged(evt);
			}
		});

		jToolBar1.add(previewButton);

		sortModeLabel.setText("    Porządkuj wg: ");
		jToolBar1.add(sortModeLabel);

		sortModeComboBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "nazw" }));
		sortModeComboBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				sortModeComboBoxItemStateChanged(evt);
			}
		});

		jToolBar1.add(sortModeComboBox);

		GroupLayout topPanelLayout = new GroupLayout(topPanel);
		topPanel.setLayout(topPanelLayout);
		topPanelLayout.setHorizontalGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(topPanelLayout
				.createSequentialGroup().addContainerGap().addComponent(lookInLabel)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(lookInComboBox, GroupLayout.PREFERRED_SIZE, 329, GroupLayout.PREFERRED_SIZE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jToolBar1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE).addContainerGap()));
		topPanelLayout.setVerticalGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(topPanelLayout
				.createSequentialGroup().addContainerGap().addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(jToolBar1, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
						.addGroup(topPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(lookInLabel)
								.addComponent(lookInComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		bottomPanel.setMinimumSize(new java.awt.Dimension(700, 92));
		fileNameLabel.setText("Nazwa pliku:");

		fileNameTextField.setEditable(false);

		cancelButton.setText("Anuluj");
		cancelButton.setMaximumSize(new java.awt.Dimension(80, 23));
		cancelButton.setMinimumSize(new java.awt.Dimension(80, 23));
		cancelButton.setPreferredSize(new java.awt.Dimension(80, 23));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		acceptButton.setText("Wybierz");
		acceptButton.setMaximumSize(new java.awt.Dimension(80, 23));
		acceptButton.setMinimumSize(new java.awt.Dimension(80, 23));
		acceptButton.setPreferredSize(new java.awt.Dimension(80, 23));
		acceptButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				acceptButtonActionPerformed(evt);
			}
		});

		filterLabel.setText("Pliki typu: ");

		filterComboBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				filterComboBoxItemStateChanged(evt);
			}
		});

		progressBar.setBackground(new java.awt.Color(255, 255, 0));
		progressBar.setDoubleBuffered(true);
		progressBar.setMaximumSize(new java.awt.Dimension(32767, 12));
		progressBar.setMinimumSize(new java.awt.Dimension(10, 12));
		progressBar.setOpaque(true);
		progressBar.setPreferredSize(new java.awt.Dimension(680, 12));
		jPanel1.add(progressBar);

		jLabel1.setText("        ");

		jLabel2.setText("    ");

		GroupLayout bottomPanelLayout = new GroupLayout(bottomPanel);
		bottomPanel.setLayout(bottomPanelLayout);
		bottomPanelLayout.setHorizontalGroup(bottomPanelLayout
				.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
						bottomPanelLayout.createSequentialGroup().addContainerGap()
								.addGroup(bottomPanelLayout
										.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
										.addComponent(fileNameLabel, GroupLayout.Alignment.LEADING,
												GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(filterLabel, GroupLayout.Alignment.LEADING))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel2)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
										.addComponent(filterComboBox, 0, 594, Short.MAX_VALUE)
										.addComponent(fileNameTextField, GroupLayout.DEFAULT_SIZE, 594, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel1)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(cancelButton, GroupLayout.Alignment.TRAILING,
												GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(acceptButton, GroupLayout.Alignment.TRAILING,
												GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
								.addContainerGap())
				.addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 800, Short.MAX_VALUE));
		bottomPanelLayout.setVerticalGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(bottomPanelLayout.createSequentialGroup().addContainerGap()
						.addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(fileNameLabel)
								.addComponent(acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel1).addComponent(jLabel2)
								.addComponent(fileNameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(bottomPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(filterLabel)
								.addComponent(filterComboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)));
		acceptButton.getAccessibleContext().setAccessibleParent(this);

		folderPanel.setMinimumSize(new java.awt.Dimension(110, 200));
		folderPanel.setPreferredSize(new java.awt.Dimension(110, 400));
		GroupLayout folderPanelLayout = new GroupLayout(folderPanel);
		folderPanel.setLayout(folderPanelLayout);
		folderPanelLayout.setHorizontalGroup(folderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 110, Short.MAX_VALUE));
		folderPanelLayout.setVerticalGroup(folderPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGap(0, 400, Short.MAX_VALUE));

		jSplitPane1.setDividerLocation(250);
		jSplitPane1.setDividerSize(4);
		jSplitPane1.setLastDividerLocation(300);
		jScrollPane2.setMinimumSize(new java.awt.Dimension(150, 300));
		jScrollPane2.setPreferredSize(new java.awt.Dimension(300, 300));
		fileList.setModel(new javax.swing.AbstractListModel() {
			String[] strings = { "Item 1", "Item 2", "Item 3", "Item 4", "Item 5" };

			public int getSize() {
				return strings.length;
			}

			public Object getElementAt(int i) {
				return strings[i];
			}
		});
		fileList.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				fileListMouseClicked(evt);
			}
		});

		fileList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				fileListValueChanged(evt);
			}
		});

		fileList.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyPressed(java.awt.event.KeyEvent evt) {
				fileListKeyPressed(evt);
			}
		});

		jScrollPane2.setViewportView(fileList);

		jSplitPane1.setLeftComponent(jScrollPane2);

		viewPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		viewPanel.setMinimumSize(new java.awt.Dimension(150, 300));
		viewPanel.setPreferredSize(new java.awt.Dimension(300, 300));
		GroupLayout viewPanelLayout = new GroupLayout(viewPanel);
		viewPanel.setLayout(viewPanelLayout);
		viewPanelLayout.setHorizontalGroup(viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 413,
				Short.MAX_VALUE));
		viewPanelLayout.setVerticalGroup(viewPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 394,
				Short.MAX_VALUE));
		jSplitPane1.setRightComponent(viewPanel);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(topPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addComponent(folderPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 672, Short.MAX_VALUE).addContainerGap())
				.addComponent(bottomPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE,
						GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(topPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 400, Short.MAX_VALUE)
								.addComponent(folderPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(bottomPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE)));
		pack();
	}

	private void fileListKeyPressed(java.awt.event.KeyEvent evt) {
		// klawisz Enter
		if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
			int idx = fileList.getSelectedIndex();
			if (idx != -1) {

				File f = (File) fileList.getModel().getElementAt(fileList.getSelectedIndex()); // Pobierz
																								// zaznaczony
																								// plik
				if (f.isDirectory()) {
					f = FileManager.getRealPathForShortcut(f);
					// Folders are passed through getRealPathForShortcut before opening, the same
					// as shortcuts chosen with the accept button.
					setDirectory(f);
				}

			}
		}
	}

	private void filterComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
		// Filter changes are ignored until fileFilterManager is set.
		if (fileFilterManager != null) {
			setFileListForCurrentFolder(fileList, progressBar, filterComboBox.getSelectedIndex());
		}
	}

	private void fileListValueChanged(javax.swing.event.ListSelectionEvent evt) {
		// Events sent while the user is still dragging the selection are skipped, so the selection
		// and the preview are rebuilt once per finished change, not for every intermediate row.
		if (!evt.getValueIsAdjusting()) {
			// selectedFiles is rebuilt from scratch on every change and keeps only entries that
			// pass accept. A selected folder or a file rejected by acceptFilter stays highlighted
			// in the list but is not counted, so it never enables the accept button and never
			// reaches the result.
			selectedFiles.clear();
			switch (selectionMode) {
			// Dla trybu pojedyńczego wyboru:
			case MODE_SINGLE_SELECTION:
				int idx = fileList.getSelectedIndex();
				if (idx != -1) {

					File f = (File) fileList.getModel().getElementAt(idx);
					if (accept(f)) {
						selectedFiles.add(f);
					}
				}
				break;
			// Dla trybu wielokrotnego wyboru:
			case MODE_MULTIPLE_SELECTION:
				selectedFiles.clear();
				int indices[] = fileList.getSelectedIndices();
				if (indices.length >= 0) {
					for (int i = 0; i < indices.length; ++i) {
						File f = (File) fileList.getModel().getElementAt(indices[i]);
						if (accept(f)) {
							selectedFiles.add(f);
						}
					}
				}
				break;
			}

			update();
		}
	}

	private void previewButtonItemStateChanged(java.awt.event.ItemEvent evt) {
		switch (evt.getStateChange()) {
		// Showing the panel again resets the split to preferred sizes, so the preview area is
		// visible, and then update reopens the preview for the current selection.
		case ItemEvent.SELECTED:
			viewPanel.setVisible(true);
			jSplitPane1.resetToPreferredSizes();
			update();
			break;
		case ItemEvent.DESELECTED:
			// Hiding the panel closes the open document in the viewer.
			viewPanel.setVisible(false);
			dialogClosed();
			break;
		}
	}

	private void upButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// The folder change replaces the listed entries, so the old selection is cleared and the
		// name field, preview and accept button are refreshed to match.
		upDirectory();
		selectedFiles.clear();
		update();
	}

	private void acceptButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// A single selected Windows shortcut is not returned. The dialog moves to the folder the
		// shortcut resolves to and stays open. With several files selected, shortcuts are returned
		// as they are.
		if (selectedFiles.size() == 1) {
			File f = (File) selectedFiles.get(0);
			if (FileManager.isWindowsShortcut(f)) {
				f = FileManager.getRealPathForShortcut(f);
				setDirectory(f);
				return;
			}
		}
		// Setting result marks the choice as confirmed. Until this point getSelectedFiles and
		// getSelectedFile return null, which is how a caller tells cancel or close apart from
		// accept.
		result = selectedFiles;
		dispose();

	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// result is left null here, so the caller sees the dialog as cancelled.
		selectedFiles.clear();
		dispose();
	}

	private void fileListMouseClicked(java.awt.event.MouseEvent evt) {
		// The selection was already updated by the first click, so the selected index is the row
		// that was double-clicked. Only folders are opened. A double click on a file does not
		// accept it.
		if (evt.getClickCount() == 2) {
			int idx = fileList.getSelectedIndex();

			if (idx >= 0) {
				File f = (File) fileList.getModel().getElementAt(idx);
				if (f.isDirectory()) {
					f = FileManager.getRealPathForShortcut(f);
					setDirectory(f);
				}
			}
		}
	}

	private void lookInComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
		// Only SELECTED events are handled, because a selection change also sends a DESELECTED
		// event for the previous item. Without the flag check, refilling the list in
		// changeDirectory would move to whatever item the refill selects.
		if (lookInFlag && evt.getStateChange() == ItemEvent.SELECTED) {
			File item = (File) evt.getItem();

			setDirectory(item);
		}
	}

	/**
	 * Indexes 0 and 1 match the two sort entries added in setRes2Component. Any other index,
	 * including -1, falls back to 0. The current folder is then reloaded so the new order is
	 * applied at once.
	 */
	private void sortModeComboBoxItemStateChanged(java.awt.event.ItemEvent evt) {
		int idx = sortModeComboBox.getSelectedIndex();
		switch (idx) {
		case 0:
			sortMode = 0;
			break;
		case 1:
			sortMode = 1;
			break;
		default:
			sortMode = 0;
		}
		changeDirectory(getDirectory());
	}

	/**
	 * Metoda zwalnia zasoby komponentu podgladu.
	 */
	private void dialogClosed() {
		if (viewer != null) {
			viewer.close();
		}

	}

	/**
	 * @see java.awt.Window#dispose()
	 */
	@Override
	public void dispose() {
		// The viewer is closed before the window is released, on every path that disposes the
		// dialog: accept, cancel and the window close button.
		dialogClosed();
		super.dispose();
	}

	/**
	 * Metoda odswieza liste &quot;szukaj w&quot; oraz liste plikow dla
	 * biezacego folderu.
	 *
	 * @param directory
	 *            nowy folder
	 */
	@Override
	protected void changeDirectory(File directory) {
		// The flag is lowered while the "look in" list is refilled, so the selection changes made
		// by that refill are ignored by lookInComboBoxItemStateChanged and do not call
		// setDirectory again. It is raised only after the file list is also reloaded, so only the
		// user's picks in that list change the folder.
		lookInFlag = false;
		setLookInComboBoxForCurrentFolder(lookInComboBox);
		setFileListForCurrentFolder(fileList, progressBar, filterComboBox.getSelectedIndex());
		lookInFlag = true;
	}

	/**
	 * Metoda sprawdza, czy plik moze zostac wybrany.
	 *
	 * @param file
	 *            sprawdzany plik
	 *
	 * @return true, gdy plik istnieje, nie jest katalogiem i pasuje do filtra
	 */
	private boolean accept(File file) {
		boolean acceptResult = false;
		// Plik musi istnieć i musi byc plikiem, a nie katalogiem oraz
		// pasować do filtra
		if (file != null && file.exists() && file.isFile() && !file.isDirectory()) {
			if (acceptFilter != null) {
				acceptResult = acceptFilter.accept(file);
			} else {
				acceptResult = true;
			}
		}
		return acceptResult;
	}

	/**
	 * Przed wyswietleniem dialogu metoda ustawia liste filtrow plikow i
	 * zaznacza filtr domyslny.
	 *
	 * @param b
	 *            czy dialog ma byc widoczny
	 */
	@Override
	public void setVisible(boolean b) {
		if (b) {
			// The filter list is filled just before the dialog is shown, and then the default
			// filter is selected. Selecting it fires filterComboBoxItemStateChanged, which reloads
			// the file list when fileFilterManager is set. defaultFilterIndex must fit the filled
			// list: JComboBox.setSelectedIndex rejects an index below -1 or not less than the item
			// count with IllegalArgumentException.
			setFileFilterComboBox(filterComboBox);
			filterComboBox.setSelectedIndex(defaultFilterIndex);
		}
		super.setVisible(b);
	}
}
