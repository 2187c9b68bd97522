/*
 * Lets the user give a CRL location either as a typed URL or as a local file chosen in a file
 * dialog and stored as a file: URI. The constructor builds the widgets, swaps their texts for
 * resource strings, then selects one of the two radio buttons to match the starting value. That
 * selection fires the shared item handler, which resets the text field and locks or unlocks it. OK
 * stores the field's text in result and Cancel stores null; callers read it through getResult once
 * the dialog closes.
 */
package pl.com.galmelix.szafir.ui.certstore;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.WindowConstants;

import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.file.FileDialogFactory;
import pl.com.galmelix.szafir.ui.dialogs.file.OpenFileDialog;
import pl.com.galmelix.util.StringUtil;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

public class CRLAddressDialog extends AbstractDialog {
	/**
	 * Starting address passed to the constructor and assigned nowhere else, so the file picker
	 * always starts from this first value, not from the text shown now.
	 */
	private String value = null;
	/**
	 * Assigned only by the OK and Cancel handlers, so it stays null when the window is closed
	 * without pressing either button.
	 */
	private String result = null;

	public CRLAddressDialog(Frame parent, boolean modal, String value) {
		super(parent, modal);
		initComponents();
		setRes2Component();
		addEscapeAction();
		this.value = value;
		if (StringUtil.isEmpty(value)) {
			urlRadioButton.setSelected(true);
		} else if (value.toLowerCase().startsWith("file:")){
			fileRadioButton.setSelected(true);
			addressTextField.setText(value);
		} else {
			urlRadioButton.setSelected(true);
			addressTextField.setText(value);
		}	
		this.packAndCenterByFrame();
	}
	
	/**
	 * Replaces the fixed texts set in initComponents with localized strings. The OK, Cancel and
	 * select labels use shared keys and the other texts use keys scoped to this class.
	 */
	private void setRes2Component() {
		setTitle(ResourceManager.getString(CRLAddressDialog.class, "title"));
		addressLabel.setText(ResourceManager.getString(CRLAddressDialog.class, "label.address") + ": ");
		urlRadioButton.setText(ResourceManager.getString(CRLAddressDialog.class, "radioButton.url"));
		fileRadioButton.setText(ResourceManager.getString(CRLAddressDialog.class, "radioButton.file") + " ");
		selectButton.setText(ResourceManager.getString("button.indicate"));
		acceptButton.setText(ResourceManager.getString("button.ok"));
		cancelButton.setText(ResourceManager.getString("button.cancel"));
	}

	public String getResult() {
		return result;
	}

	/**
	 * Creates, wires and lays out every widget. It must run before anything touches the fields,
	 * which stay null until it has run.
	 */
	private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        jPanel1 = new JPanel();
        acceptButton = new JButton();
        cancelButton = new JButton();
        jPanel2 = new JPanel();
        addressLabel = new JLabel();
        addressTextField = new JTextField();
        urlRadioButton = new JRadioButton();
        fileRadioButton = new JRadioButton();
        selectButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Adres CRL");
        setResizable(false);

        acceptButton.setText("OK");
        acceptButton.setMaximumSize(new Dimension(80, 23));
        acceptButton.setMinimumSize(new Dimension(80, 23));
        acceptButton.setPreferredSize(new Dimension(80, 23));
        acceptButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                acceptButtonActionPerformed(evt);
            }
        });
        jPanel1.add(acceptButton);

        cancelButton.setText("Anuluj");
        cancelButton.setMaximumSize(new Dimension(80, 23));
        cancelButton.setMinimumSize(new Dimension(80, 23));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        jPanel1.add(cancelButton);

        jPanel2.setBorder(BorderFactory.createTitledBorder(""));

        addressLabel.setText("Adres: ");

        // Both radio buttons share one group, so choosing one deselects the other and each of them
        // fires an item event.
        buttonGroup1.add(urlRadioButton);
        urlRadioButton.setText("adres URL");
        urlRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        urlRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                urlRadioButtonItemStateChanged(evt);
            }
        });

        buttonGroup1.add(fileRadioButton);
        fileRadioButton.setText("plik lokalny ");
        fileRadioButton.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fileRadioButton.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {
                fileRadioButtonItemStateChanged(evt);
            }
        });

        // Makes the select button's font one point smaller than its default size.
        selectButton.setFont(selectButton.getFont().deriveFont(selectButton.getFont().getSize()-1f));
        selectButton.setText("Wska\u017c");
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        // Inner panel: the label sits beside a column holding the text field (305 wide by
        // preference and stretchable), the URL button, and the file button with the select button
        // next to it.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(addressLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(fileRadioButton)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(selectButton))
                    .addComponent(urlRadioButton)
                    .addComponent(addressTextField, GroupLayout.DEFAULT_SIZE, 305, Short.MAX_VALUE))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(addressLabel)
                    .addComponent(addressTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 20, Short.MAX_VALUE)
                .addComponent(urlRadioButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(fileRadioButton)
                    .addComponent(selectButton))
                .addContainerGap())
        );

        // The content pane stacks the address panel, which takes any extra height, above the
        // button row, which is kept at its preferred height.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(jPanel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 389, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }
	
	/**
	 * Opens a single-file picker in the parent folder of the starting value when that value parses
	 * as a file URI. Any other value, such as an http address, makes the URI or File constructor
	 * throw; the error is printed and folder stays null. A chosen file is written to the field as
	 * its file: URI, and when no file is returned the field is left as it was.
	 */
	private void selectButtonActionPerformed(ActionEvent evt) {                                             
        File folder = null;
        if (!StringUtil.isEmpty(value)) {
        	try {
        		URI uri = new URI(value);
        		File f = new File(uri);
        		folder = f.getParentFile();
        	} catch (Exception ex) {
        		ex.printStackTrace();
        	}        		
        }
		OpenFileDialog dialog = FileDialogFactory.getOpenFileDialog(
				OpenFileDialog.MODE_SINGLE_SELECTION, 
				"CRLAddressDialog", 
				folder);
		dialog.setVisible(true);
		File temp = dialog.getSelectedFile();
		if (temp != null) {
			addressTextField.setText(temp.toURI().toString());
		}
	}                                            

    /**
     * Both buttons share one handler, because it checks which button is selected rather than which
     * one fired the event.
     */
    private void fileRadioButtonItemStateChanged(ItemEvent evt) {                                                 
        urlRadioButtonItemStateChanged(evt);    
    }                                                

    private void urlRadioButtonItemStateChanged(ItemEvent evt) {                                                
        if (evt == null || evt.getStateChange() == ItemEvent.SELECTED) {
        	if (urlRadioButton.isSelected()) {
        		addressTextField.setText("http://");
        		addressTextField.setEditable(true);
        		addressTextField.setBackground(Color.WHITE);
        		selectButton.setEnabled(false);
        	} else {
        		addressTextField.setText(null);
        		addressTextField.setEditable(false);
        		addressTextField.setBackground(jPanel2.getBackground());
        		selectButton.setEnabled(true);
        	}
        }
    }                                               

    private void acceptButtonActionPerformed(ActionEvent evt) {                                             
        // Takes the text exactly as shown, with no trimming or checking, before closing.
        result = addressTextField.getText();
        this.dispose();
    }                                            

    private void cancelButtonActionPerformed(ActionEvent evt) {                                             
        // A null result tells the caller that the dialog was cancelled.
        result = null;
        this.dispose();
    }                                            


    private JButton acceptButton;
    private JButton cancelButton;
    private ButtonGroup buttonGroup1;
    private JLabel addressLabel;
    private JTextField addressTextField;
    private JRadioButton fileRadioButton;
    private JRadioButton urlRadioButton;
    private JButton selectButton;
    private JPanel jPanel1;
    private JPanel jPanel2;

}
