package pl.com.galmelix.digitalsignature.dialogs;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import pl.com.galmelix.crypto.library.SupportedCertificateType;
import pl.com.galmelix.crypto.provider.KeyCertInfo;
import pl.com.galmelix.util.DateTimeHelper;
import pl.com.galmelix.util.FileUtil;

public class CertificateDialog extends JDialog {
	private static final long serialVersionUID = 1L;
	char[] password = null;
	private JScrollBar scrollBar = null;
	
	public CertificateDialog(Frame parent, boolean modal, KeyCertInfo certInfo, boolean promptForPIN) {
        super(parent, modal);
        try {
        	initComponents();
        } catch (IOException ioe) {
        	ioe.printStackTrace();
        }
        
        showCertificateInfo(certInfo, promptForPIN);
	}

	public void showCertificateInfo(KeyCertInfo certInfo, boolean promptForPIN) {
		
		messageLabel.setVisible(promptForPIN);
		
		if (certInfo != null) {
			if (certInfo.getCertificateType() == SupportedCertificateType.QUALIFIED) {
				statusLabel.setText(strings[6]);
				statusLabel.setForeground(new Color(0xFF, 0x00, 0x33));
			}

			issuerArea.setText(certInfo.getExtendedIssuer()); 
			subjectArea.setText(certInfo.getExtendedSubject()); 
			serialField.setText(certInfo.getSerial());
			validFromField.setText(DateTimeHelper.toString(certInfo.getValidityNotBefore(), strings[23]));
			validToField.setText(DateTimeHelper.toString(certInfo.getValidityNotAfter(), strings[15]));
		} else {
			issuerArea.setText("");
			subjectArea.setText(""); 
			serialField.setText("");
			validFromField.setText("");
			validToField.setText("");
		}
		
		this.okButton.setEnabled(false);
		acceptButton.setEnabled(false);
		scrollBar = textScrollPane.getVerticalScrollBar(); 
		scrollBar.addAdjustmentListener(new ScrollBarListener(this));
	}

	// Enables the accept button once the text has been scrolled almost to its end.
	public void updateAcceptButton() {
		double k = scrollBar.getMaximum() - scrollBar.getVisibleAmount();
		int limit = (int) (0.99*k);
		if (scrollBar.getValue() > limit) {
			acceptButton.setEnabled(true);
		}
	}
	
    private void initComponents() throws IOException {
        infoPanel = new JPanel();
        validFromField = new JTextField();
        validFromField.setBackground(Color.WHITE);
        serialField = new JTextField();
        serialField.setBackground(Color.WHITE);
        subjectLabel = new JLabel();
        issuerLabel = new JLabel();
        serialLabel = new JLabel();
        validityLabel = new JLabel();
        statusLabel = new JLabel();
        passwordPanel = new JPanel();
        buttonPanel = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();
        passwordInputPanel = new JPanel();
        passwordLabel = new JLabel();
        passwordField = new JPasswordField();
        messageLabel = new JLabel();
        progressPanel = new JPanel();
        progressBar = new JProgressBar();
        subjectScrollPane = new JScrollPane();
        subjectArea = new JTextArea();
        toLabel = new JLabel();
        validToField = new JTextField();
        validToField.setBackground(Color.WHITE);
        issuerScrollPane = new JScrollPane();
        issuerArea = new JTextArea();
        logoLabel = new JLabel();
        contentPanel = new JPanel();
        textScrollPane = new JScrollPane();
        footerPanel = new JPanel();
        acceptButton = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle(strings[20]);
        setResizable(false);

        infoPanel.setBorder(BorderFactory.createTitledBorder(""));
        infoPanel.setAlignmentX(0.0F);
        infoPanel.setAlignmentY(0.0F);

        validFromField.setEditable(false);
        validFromField.setText(strings[17]); 
        validFromField.setSelectedTextColor(new Color(0, 0, 0));
        validFromField.setSelectionColor(new Color(255, 255, 255));
        validFromField.addActionListener(new CertificateDialog_validFromField_actionAdapter(this));

        serialField.setEditable(false);
        serialField.setText(strings[8]); 
        serialField.setSelectedTextColor(new Color(0, 0, 0));
        serialField.setSelectionColor(new Color(255, 255, 255));

        subjectLabel.setFont(new Font(strings[22], Font.BOLD, 11));
        subjectLabel.setText(strings[0]); 

        issuerLabel.setFont(new Font(strings[21], Font.BOLD, 11));
        issuerLabel.setText(strings[4]); 

        serialLabel.setFont(new Font(strings[21], Font.BOLD, 11));
        serialLabel.setText(strings[11]); 

        validityLabel.setFont(new Font(strings[21], Font.BOLD, 11));
        validityLabel.setText(strings[19]); 

        statusLabel.setFont(new Font(strings[21], Font.BOLD, 12));
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText(strings[7]); 

        passwordPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

        okButton.setText(strings[2]); 
        okButton.addActionListener(new CertificateDialog_okButtonListener_actionAdapter(this));
        buttonPanel.add(okButton);

        cancelButton.setText(strings[5]); 
        cancelButton.setMaximumSize(new Dimension(80, 23));
        cancelButton.setMinimumSize(new Dimension(80, 23));
        cancelButton.setPreferredSize(new Dimension(80, 23));
        cancelButton.addActionListener(new CertificateDialog_cancelButtonListener_actionAdapter(this));
        buttonPanel.add(cancelButton);

        passwordLabel.setText(strings[9]); 
        passwordInputPanel.add(passwordLabel);

        passwordField.setMaximumSize(new Dimension(60, 17));
        passwordField.setMinimumSize(new Dimension(60, 17));
        passwordField.setPreferredSize(new Dimension(60, 17));
        passwordInputPanel.add(passwordField);

        messageLabel.setFont(new Font(strings[21], Font.BOLD, 11));
        messageLabel.setForeground(new Color(255, 0, 0));
        messageLabel.setHorizontalAlignment(SwingConstants.CENTER);
        messageLabel.setText(strings[10]); 

        GroupLayout passwordPanelLayout = new GroupLayout(passwordPanel);
        passwordPanel.setLayout(passwordPanelLayout);
        passwordPanelLayout.setHorizontalGroup(
            passwordPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING,
                passwordPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(passwordPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, messageLabel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, buttonPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, passwordInputPanel, GroupLayout.DEFAULT_SIZE, 583, Short.MAX_VALUE))
                .addContainerGap())
        );
        passwordPanelLayout.setVerticalGroup(
            passwordPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING,
                passwordPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(messageLabel)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(passwordInputPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(buttonPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        GroupLayout progressPanelLayout = new GroupLayout(progressPanel);
        progressPanel.setLayout(progressPanelLayout);

        progressBar.setIndeterminate(true);
        progressBar.setMaximumSize(new Dimension(32767, 12));
        progressBar.setMinimumSize(new Dimension(10, 12));
        progressBar.setPreferredSize(new Dimension(100, 12));

        subjectArea.setColumns(20);
        subjectArea.setEditable(false);
        subjectArea.setFont(new Font(strings[21], Font.PLAIN, 11));
        subjectArea.setLineWrap(true);
        subjectArea.setRows(2);
        subjectArea.setWrapStyleWord(true);
        subjectArea.setSelectedTextColor(new Color(0, 0, 0));
        subjectArea.setSelectionColor(new Color(255, 255, 255));
        subjectScrollPane.setViewportView(subjectArea);

        toLabel.setFont(new Font(strings[21], Font.BOLD, 11));
        toLabel.setText(strings[18]); 

        validToField.setEditable(false);
        validToField.setHorizontalAlignment(SwingConstants.LEFT);
        validToField.setText(strings[1]); 
        validToField.setSelectedTextColor(new Color(0, 0, 0));
        validToField.setSelectionColor(new Color(255, 255, 255));

        issuerArea.setColumns(20);
        issuerArea.setEditable(false);
        issuerArea.setFont(new Font(strings[21], Font.PLAIN, 11));
        issuerArea.setLineWrap(true);
        issuerArea.setRows(2);
        issuerArea.setWrapStyleWord(true);
        issuerArea.setSelectedTextColor(new Color(0, 0, 0));
        issuerArea.setSelectionColor(new Color(255, 255, 255));
        issuerScrollPane.setViewportView(issuerArea);

        GroupLayout infoPanelLayout = new GroupLayout(infoPanel);
        infoPanel.setLayout(infoPanelLayout);
        infoPanelLayout.setHorizontalGroup(
            infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING,
                infoPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(infoPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, progressPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING,
                        infoPanelLayout.createSequentialGroup()
                        .add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(issuerLabel)
                            .add(subjectLabel)
                            .add(serialLabel)
                            .add(validityLabel))
                        .addPreferredGap(LayoutStyle.RELATED, 7, Short.MAX_VALUE)
                        .add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(infoPanelLayout.createSequentialGroup()
                                .add(validFromField, GroupLayout.PREFERRED_SIZE, 176, GroupLayout.PREFERRED_SIZE)
                                .add(38, 38, 38)
                                .add(toLabel)
                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(validToField, GroupLayout.PREFERRED_SIZE, 181, GroupLayout.PREFERRED_SIZE))
                            .add(GroupLayout.TRAILING, issuerScrollPane)
                            .add(GroupLayout.TRAILING, serialField, GroupLayout.DEFAULT_SIZE, 481, Short.MAX_VALUE)
                            .add(subjectScrollPane, GroupLayout.PREFERRED_SIZE, 495, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.RELATED))
                    .add(passwordPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, progressBar, GroupLayout.DEFAULT_SIZE, 607, Short.MAX_VALUE))
                .addContainerGap())
            .add(infoPanelLayout.createSequentialGroup()
                .add(241, 241, 241)
                .add(statusLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(330, 330, 330))
        );
        infoPanelLayout.setVerticalGroup(
            infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(infoPanelLayout.createSequentialGroup()
                .add(statusLabel, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(subjectLabel)
                    .add(subjectScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(infoPanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(issuerLabel)
                    .add(infoPanelLayout.createSequentialGroup()
                        .add(issuerScrollPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(infoPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                            .add(serialField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(serialLabel))))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(infoPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(validityLabel)
                    .add(validFromField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(toLabel)
                    .add(validToField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(progressPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(passwordPanel, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        logoLabel.setIcon(new ImageIcon(this.getClass().getResource(strings[14])));

        contentPanel.setBorder(BorderFactory.createEtchedBorder());

        textScrollPane.setBackground(new Color(255, 255, 255));

        textPane = new JTextPane();
        textPane.setContentType(strings[12]);
        String text = FileUtil.loadTextFile(this.getClass().getResourceAsStream(strings[16]), strings[13]);
        textPane.setText(text);
        textScrollPane.setViewportView(textPane);

        acceptButton.setText(strings[3]); 
        acceptButton.addActionListener(new CertificateDialog_acceptButton_actionAdapter(this));
        footerPanel.add(acceptButton);

        GroupLayout contentPanelLayout = new GroupLayout(contentPanel);
        contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING,
                contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(contentPanelLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, textScrollPane, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE)
                    .add(GroupLayout.LEADING, footerPanel, GroupLayout.DEFAULT_SIZE, 619, Short.MAX_VALUE))
                .addContainerGap())
        );
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING,
                contentPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(textScrollPane, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(footerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(logoLabel, GroupLayout.DEFAULT_SIZE, 663, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(infoPanel, GroupLayout.PREFERRED_SIZE, 643, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(logoLabel, GroupLayout.PREFERRED_SIZE, 130, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(contentPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(infoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        pack();
    }

	private void enableOkButton(ActionEvent evt) {
		okButton.setEnabled(true);
	}	

	public char[] getPassword() {
		return this.password;
	}

	public void showPasswordPrompt(boolean prompt) {
		messageLabel.setVisible(prompt);
		password = null;
		passwordField.setText("");
	}
	
	public void closeWindow() {
		if (this.isVisible()) {
			this.setVisible(false);
		}
		this.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		this.dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}
	
    private void cancelDialog(ActionEvent evt) {
    	this.password = null;
		dispose();
    }

	private void confirmPassword(ActionEvent evt) {
		try {
			password = passwordField.getPassword();
			setVisible(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    private void ignoreAction(ActionEvent evt) {
	}
    
    public String getDocumentText() {
    	return textPane.getText();
    }

	public static void main(String args[]) {
        EventQueue.invokeLater(new DialogLauncher());
    }

    private JButton acceptButton;
    private JButton cancelButton;
    private JPanel contentPanel;
    private JTextArea issuerArea;
    private JLabel statusLabel;
    private JLabel subjectLabel;
    private JLabel issuerLabel;
    private JLabel serialLabel;
    private JLabel validityLabel;
    private JLabel toLabel;
    private JLabel passwordLabel;
    private JLabel logoLabel;
    private JPanel infoPanel;
    private JPanel passwordPanel;
    private JPanel buttonPanel;
    private JPanel footerPanel;
    private JPanel passwordInputPanel;
    private JPanel progressPanel;
    private JProgressBar progressBar;
    private JScrollPane subjectScrollPane;
    private JScrollPane textScrollPane;
    private JScrollPane issuerScrollPane;
    private JLabel messageLabel;
    private JButton okButton;
    private JPasswordField passwordField;
    private JTextField serialField;
    private JTextArea subjectArea;
    private JTextField validFromField;
    private JTextField validToField;
    private JTextPane textPane;

    
    private static final String[] strings;

    // Decodes the string table: each chunk is prefixed by its length and XOR-masked.
    static {
      String[] decoded = new String[24];
      int count = 0;
      String data = "";
      int length = "".length();
      char chunkLength = '\u000e';
      int pos = -1;
      int key = 3;
      boolean lastPart = false;
      while (length > 0) {
        pos++;
        char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
        int n = 0;
        do {
          int mask;
          switch (n % 7) {
            case 0: mask = 35; break;
            case 1: mask = 55; break;
            case 2: mask = 71; break;
            case 3: mask = 46; break;
            case 4: mask = 73; break;
            case 5: mask = 25; break;
            default: mask = 7; break;
          }
          chars[n] = (char) (chars[n] ^ (key ^ mask));
          n++;
        }
        while (n < chars.length);
        decoded[count++] = new String(chars).intern();
        pos += chunkLength;
        if (pos < length) {
          chunkLength = data.charAt(pos);
          continue;
        }
        if (lastPart) {
          break;
        }
        data = "";
        length = "".length();
        chunkLength = '\u0006';
        pos = -1;
        key = 103;
        lastPart = true;
      }
      strings = decoded;
    }
    
	class CertificateDialog_validFromField_actionAdapter implements java.awt.event.ActionListener {
		CertificateDialog adaptee;

		CertificateDialog_validFromField_actionAdapter(CertificateDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.ignoreAction(e);
		}
	}

	class CertificateDialog_acceptButton_actionAdapter implements java.awt.event.ActionListener {
		CertificateDialog adaptee;

		CertificateDialog_acceptButton_actionAdapter(CertificateDialog adaptee) {
			this.adaptee = adaptee;
		}

		public void actionPerformed(ActionEvent e) {
			adaptee.enableOkButton(e);
		}
	}
	
	class CertificateDialog_okButtonListener_actionAdapter implements java.awt.event.ActionListener {
		CertificateDialog adaptee;
		
	    CertificateDialog_okButtonListener_actionAdapter(CertificateDialog adaptee) {
	        this.adaptee = adaptee;
	    }
	    
	    public void actionPerformed(ActionEvent e) {
	        adaptee.confirmPassword(e);
	    }
	}
	
	class CertificateDialog_cancelButtonListener_actionAdapter implements java.awt.event.ActionListener {
		CertificateDialog adaptee;
		
	    CertificateDialog_cancelButtonListener_actionAdapter(CertificateDialog adaptee) {
	        this.adaptee = adaptee;
	    }
	    
	    public void actionPerformed(ActionEvent e) {
	        adaptee.cancelDialog(e);
	    }
	}
	
}
