/*
 * A dialog for changing the administrator password held in the shared ConfigManager global
 * parameters, and for choosing whether that password must be entered before the configuration is
 * saved or another one is loaded. The constructor builds the Swing components, swaps the
 * design-time texts for resource strings, adds the escape and help actions, and then fills the
 * checkboxes and the enabled state of the current-password field from the global parameters. OK
 * checks the current password, compares the two new entries, and only if both checks pass writes
 * the password and both flags back and closes. A failed check shows a message and leaves the
 * dialog open with its input intact. Cancel and the window close button both dispose it without
 * writing anything.
 */
package pl.com.galmelix.szafir.ui.config;

import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import pl.com.galmelix.szafir.config.ConfigManager;
import pl.com.galmelix.szafir.help.HelpUtil;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.dialogs.basic.BasicDialogFactory;
import pl.com.galmelix.util.swing.dialog.AbstractDialog;

/**
 * Extends AbstractDialog, which supplies addEscapeAction and packAndCenterByFrame, both used by
 * the constructor.
 */
public class NewAdminPasswordDialog extends AbstractDialog{
	
	/**
	 * Stays null until the constructor assigns it after the components are built. The constructor
	 * and the OK handler both depend on it being set by then.
	 */
	private ConfigManager configManager = null;

	private javax.swing.JButton acceptButton;
    private javax.swing.JCheckBox beforeLoadCheckBox;
    private javax.swing.JCheckBox beforeSaveCheckBox;
    private javax.swing.JButton cancelButton;
    /**
     * Enabled only when the global parameters say a password is set. When disabled the user cannot
     * type in it, so it stays empty and an empty string goes to verifyPassword; ConfigManager
     * decides whether that is accepted.
     */
    private javax.swing.JPasswordField currentPasswordField;
    private javax.swing.JButton helpButton;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    /**
     * The two new-password fields are compared with String.equals on OK; only their matching
     * content is stored.
     */
    private javax.swing.JPasswordField newPasswordField1;
    private javax.swing.JPasswordField newPasswordField2;
    
    /**
     * The order matters: initComponents must run before setRes2Component, because the latter calls
     * setText on fields that are null until then.
     */
    public NewAdminPasswordDialog(Frame parent, boolean modal) {
        super(parent,modal);
        initComponents();
        setRes2Component();
        addEscapeAction();
        HelpUtil.addHelpAction(this);
        // Assigned here rather than at declaration, so the global parameters are read only after
        // the components exist that will show them.
        configManager=ConfigManager.getInstance();
        currentPasswordField.setEnabled(ConfigManager.getInstance().getGlobalParams().isPassword());
        // The checkboxes start from the stored flags, so pressing OK without touching them writes
        // the same values back.
        beforeSaveCheckBox.setSelected(configManager.getGlobalParams().isPasswordBeforeSaveConfig());
        beforeLoadCheckBox.setSelected(configManager.getGlobalParams().isPasswordBeforeLoadConfig());
        // Packs again because setRes2Component replaced the texts after initComponents had already
        // packed. Without this the size would fit the design-time strings rather than the loaded
        // ones.
        packAndCenterByFrame();
    }

	/**
	 * Every visible text, including the title, is overwritten here from ResourceManager. The title
	 * and labels use keys scoped to this class, and the buttons use shared generic keys.
	 */
	private void setRes2Component() {
		setTitle(ResourceManager.getString(NewAdminPasswordDialog.class, "title"));
		acceptButton.setText(ResourceManager.getString("button.ok"));
		cancelButton.setText(ResourceManager.getString("button.cancel"));
		helpButton.setText(ResourceManager.getString("button.help"));
		// The text is wrapped in html tags so the JLabel renders it as HTML, which lets the
		// resource string hold line breaks or markup. The same applies to label.5 below.
		jLabel1.setText("<html>"+ResourceManager.getString(NewAdminPasswordDialog.class, "label.1")+"</html>");
		jLabel2.setText(ResourceManager.getString(NewAdminPasswordDialog.class, "label.2"));
		jLabel3.setText(ResourceManager.getString(NewAdminPasswordDialog.class, "label.3"));
		jLabel4.setText(ResourceManager.getString(NewAdminPasswordDialog.class, "label.4"));
		jLabel5.setText("<html>"+ResourceManager.getString(NewAdminPasswordDialog.class, "label.5")+"</html>");
		beforeSaveCheckBox.setText(ResourceManager.getString(NewAdminPasswordDialog.class, "label.6"));
		beforeLoadCheckBox.setText(ResourceManager.getString(NewAdminPasswordDialog.class, "label.7"));
	}

    /**
     * Builds three panels with GroupLayout: jPanel1 holds the three password rows, jPanel2 the two
     * checkboxes, and jPanel3 the buttons. The content pane stacks them under the two explanatory
     * labels. The texts set here are placeholders that setRes2Component replaces.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        jPanel1 = new JPanel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        currentPasswordField = new JPasswordField();
        newPasswordField1 = new JPasswordField();
        newPasswordField2 = new JPasswordField();
        jLabel5 = new JLabel();
        jPanel2 = new JPanel();
        beforeSaveCheckBox = new JCheckBox();
        beforeLoadCheckBox = new JCheckBox();
        jPanel3 = new JPanel();
        cancelButton = new JButton();
        acceptButton = new JButton();
        helpButton = new JButton();

        // Closing the window disposes the dialog like Cancel does, so nothing is written to the
        // global parameters.
        setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        setTitle( "Ustaw has\u0142o administratora" );
        setResizable( false );

        jLabel1.setFont( new Font( "Arial", Font.PLAIN, 11 ) );
        jLabel1.setHorizontalAlignment( SwingConstants.LEFT );
        jLabel1.setText( "<html>Przy pomocy has\u0142a administratora mo\u017cesz chroni\u0107 konfiguracj\u0119 aplikacji przed<br> dokonywaniem w niej nieautoryzowanych zmian.</html>" );
        jLabel1.setHorizontalTextPosition( SwingConstants.LEFT );

        jPanel1.setBorder( BorderFactory.createEtchedBorder() );

        jLabel2.setFont( new Font( "Arial", Font.PLAIN, 11 ) );
        jLabel2.setText( "Dotychczasowe has\u0142o administratora:" );

        jLabel3.setFont( new Font( "Arial", Font.PLAIN, 11 ) );
        jLabel3.setText( "Nowe has\u0142o administratora:" );

        jLabel4.setFont( new Font( "Arial", Font.PLAIN, 11 ) );
        jLabel4.setText( "Nowe has\u0142o administratora (powt\u00f3rz):" );

        currentPasswordField.setFont( new Font( "Arial", Font.PLAIN, 11 ) );

        newPasswordField1.setFont( new Font( "Arial", Font.PLAIN, 11 ) );

        newPasswordField2.setFont( new Font( "Arial", Font.PLAIN, 11 ) );

        GroupLayout jPanel1Layout = new GroupLayout( jPanel1 );
        jPanel1.setLayout( jPanel1Layout );
        // The labels form one column and the fields another, separated by a gap of at least 30 px
        // that can grow. The false flag makes the field column non-resizable, so all three fields
        // stretch to the widest preferred width, at least the 147 px given to
        // currentPasswordField.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup(
                jPanel1Layout.createSequentialGroup()
                    .addGap( 10, 10, 10 )
                    .addGroup(
                        jPanel1Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
                        .addComponent( jLabel2 )
                        .addComponent( jLabel3 )
                        .addComponent( jLabel4 )
                    )
                    .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED, 30, Short.MAX_VALUE )
                    .addGroup(
                        jPanel1Layout.createParallelGroup( GroupLayout.Alignment.LEADING, false )
                        .addComponent( newPasswordField2 )
                        .addComponent( newPasswordField1 )
                        .addComponent( currentPasswordField, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE )
                    )
                    .addGap( 10, 10, 10 )
            )
        );
        // Each label shares a BASELINE row with its field, with 11 px above the first row and 6 px
        // between rows. The fields are pinned to their preferred height, and the trailing
        // container gap takes any spare height.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup(
                jPanel1Layout.createSequentialGroup()
                    .addGap( 11, 11, 11 )
                    .addGroup(
                        jPanel1Layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
                        .addComponent( jLabel2 )
                        .addComponent( currentPasswordField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    )
                    .addGap( 6, 6, 6 )
                    .addGroup(
                        jPanel1Layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
                        .addComponent( jLabel3 )
                        .addComponent( newPasswordField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    )
                    .addGap( 6, 6, 6 )
                    .addGroup(
                        jPanel1Layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
                        .addComponent( jLabel4 )
                        .addComponent( newPasswordField2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    )
                    .addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
            )
        );

        jLabel5.setFont( new Font( "Arial", Font.PLAIN, 11 ) );
        jLabel5.setHorizontalAlignment( SwingConstants.LEFT );
        jLabel5.setText( "<html>Przy u\u017cyciu poni\u017cszych opcji mo\u017cesz zdecydowa\u0107, kiedy konieczne b\u0119dzie<br>podanie has\u0142a administratora.</html>" );
        jLabel5.setHorizontalTextPosition( SwingConstants.LEFT );

        jPanel2.setBorder( BorderFactory.createEtchedBorder() );

        beforeSaveCheckBox.setFont( new Font( "Arial", Font.PLAIN, 11 ) );
        beforeSaveCheckBox.setText( "Wymagaj podania has\u0142a przed zapisaniem zmian w konfiguracji" );
        // The empty border removes the checkbox's default insets, so its box lines up at the same
        // 10 px left margin as the labels in jPanel1.
        beforeSaveCheckBox.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );

        beforeLoadCheckBox.setFont( new Font( "Arial", Font.PLAIN, 11 ) );
        beforeLoadCheckBox.setText( "Wymagaj podania has\u0142a przed za\u0142adowaniem innej konfiguracji" );
        beforeLoadCheckBox.setBorder( BorderFactory.createEmptyBorder( 0, 0, 0, 0 ) );

        GroupLayout jPanel2Layout = new GroupLayout( jPanel2 );
        jPanel2.setLayout( jPanel2Layout );
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup(
                jPanel2Layout.createSequentialGroup()
                    .addGap( 10, 10, 10 )
                    .addGroup(
                        jPanel2Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
                        .addComponent( beforeSaveCheckBox )
                        .addComponent( beforeLoadCheckBox )
                    )
                    .addContainerGap( 50, Short.MAX_VALUE )
            )
        );
        // Same vertical rhythm as jPanel1: 11 px above the first checkbox, 6 px between them, and
        // the rest absorbed at the bottom.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup(
                jPanel2Layout.createSequentialGroup()
                    .addGap( 11, 11, 11 )
                    .addComponent( beforeSaveCheckBox )
                    .addGap( 6, 6, 6 )
                    .addComponent( beforeLoadCheckBox )
                    .addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
            )
        );

        cancelButton.setFont( new Font( "Arial", Font.PLAIN, 11 ) );
        cancelButton.setText( "Anuluj" );
        // All three buttons get the same 75 by 23 preferred size, so OK, Cancel and Help are equal
        // in size whatever their texts.
        cancelButton.setPreferredSize( new java.awt.Dimension( 75, 23 ) );
        // Each button's anonymous listener only forwards to a private handler method, keeping the
        // logic out of the layout code.
        cancelButton.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent evt ) {
                cancelButtonActionPerformed( evt );
            }

        } );

        acceptButton.setFont( new Font( "Arial", Font.PLAIN, 11 ) );
        acceptButton.setText( "OK" );
        acceptButton.setPreferredSize( new java.awt.Dimension( 75, 23 ) );
        acceptButton.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent evt ) {
                acceptButtonActionPerformed( evt );
            }

        } );

        helpButton.setFont( new Font( "Arial", Font.PLAIN, 11 ) );
        helpButton.setText( "Pomoc" );
        helpButton.setPreferredSize( new java.awt.Dimension( 75, 23 ) );
        helpButton.addActionListener( new ActionListener() {

            public void actionPerformed( ActionEvent evt ) {
                helpButtonActionPerformed( evt );
            }

        } );

        GroupLayout jPanel3Layout = new GroupLayout( jPanel3 );
        jPanel3.setLayout( jPanel3Layout );
        // Help sits at the left; a gap of at least 146 px that can grow to Short.MAX_VALUE pushes
        // OK and Cancel to the right edge, with 6 px between them and 10 px margins.
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup(
                GroupLayout.Alignment.TRAILING,
                jPanel3Layout.createSequentialGroup()
                    .addGap( 10, 10, 10 )
                    .addComponent( helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED, 146, Short.MAX_VALUE )
                    .addComponent( acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    .addGap( 6, 6, 6 )
                    .addComponent( cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    .addGap( 10, 10, 10 )
            )
        );
        // The leading container gap can grow without limit, so the buttons sit at the bottom of
        // jPanel3 with 11 px below them.
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup(
                GroupLayout.Alignment.TRAILING,
                jPanel3Layout.createSequentialGroup()
                    .addContainerGap( GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                    .addGroup(
                        jPanel3Layout.createParallelGroup( GroupLayout.Alignment.BASELINE )
                        .addComponent( cancelButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                        .addComponent( acceptButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                        .addComponent( helpButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    )
                    .addGap( 11, 11, 11 )
            )
        );

        GroupLayout layout = new GroupLayout( getContentPane() );
        getContentPane().setLayout( layout );
        // jPanel3 joins the outer parallel group directly, outside the 10 px side gaps, so it
        // spans the full dialog width and relies on its own internal 10 px gaps. The other panels
        // and labels sit inside the margins and may stretch.
        layout.setHorizontalGroup(
            layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup(
                layout.createSequentialGroup()
                    .addGap( 10, 10, 10 )
                    .addGroup(
                        layout.createParallelGroup( GroupLayout.Alignment.LEADING )
                        .addComponent( jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                        .addComponent( jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                        .addComponent( jLabel1, GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE )
                        .addComponent( jLabel5, GroupLayout.DEFAULT_SIZE, 377, Short.MAX_VALUE )
                    )
                    .addGap( 10, 10, 10 )
            ).addComponent( jPanel3, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
        );
        // Both explanatory labels are fixed at 38 px high, which leaves room for two lines of HTML
        // text. The flexible gap before jPanel3 keeps the buttons anchored at the bottom if the
        // content is shorter than the window.
        layout.setVerticalGroup(
            layout.createParallelGroup( GroupLayout.Alignment.LEADING )
            .addGroup(
                layout.createSequentialGroup()
                    .addGap( 11, 11, 11 )
                    .addComponent( jLabel1, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE )
                    .addGap( 6, 6, 6 )
                    .addComponent( jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    .addGap( 6, 6, 6 )
                    .addComponent( jLabel5, GroupLayout.PREFERRED_SIZE, 38, GroupLayout.PREFERRED_SIZE )
                    .addGap( 6, 6, 6 )
                    .addComponent( jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
                    .addPreferredGap( LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
                    .addComponent( jPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE )
            )
        );

        // This sizes the dialog for the placeholder texts only; the constructor repacks after the
        // resource texts are loaded.
        pack();
    }
    
    private void helpButtonActionPerformed(ActionEvent evt) {                                           
        // The dialog itself is passed so HelpUtil can show the help for this window. The
        // constructor also registered a help action on it through HelpUtil.addHelpAction.
        HelpUtil.showHelp(NewAdminPasswordDialog.this);

    }                                          
    
    /**
     * The current password is checked before the two new entries are compared. A wrong current
     * password therefore always shows adm_pass_error, even when the new entries differ. Example:
     * if the current password verifies and the new fields hold "abc" and "abd", new_pass_error is
     * shown and the dialog stays open. With "abc" in both, setPassword("abc") runs, the two
     * checkbox states are stored, and the dialog closes.
     */
    private void acceptButtonActionPerformed(ActionEvent evt) {                                             
        
        // getPassword returns a char array, and each one is turned into a String here for
        // verifyPassword and equals.
        String currentPassword=new String(currentPasswordField.getPassword());
        String newPassword1=new String(newPasswordField1.getPassword());
        String newPassword2=new String(newPasswordField2.getPassword());
        
        if(configManager.verifyPassword(currentPassword)){
            // Two empty new fields are equal too, so an empty string reaches setPassword; what
            // that means is left to the global parameters.
            if(newPassword1.equals(newPassword2)){
                // The password and both flags are written only together, on success, so a failed
                // attempt leaves all three stored values unchanged.
                configManager.getGlobalParams().setPassword(newPassword1);
                configManager.getGlobalParams().setPasswordBeforeSaveConfig(beforeSaveCheckBox.isSelected());
                configManager.getGlobalParams().setPasswordBeforeLoadConfig(beforeLoadCheckBox.isSelected());
                // Dispose runs only on this path; on both error paths the dialog stays open so the
                // user can correct the fields.
                this.dispose();
            } else {
                BasicDialogFactory.showMessageDialog(ResourceManager.getString(NewAdminPasswordDialog.class, "message.new_pass_error"));
            }
        } else {
            BasicDialogFactory.showMessageDialog(ResourceManager.getString(NewAdminPasswordDialog.class, "message.adm_pass_error"));
        }
        
        
        
    }                                            

    /**
     * Closes without touching the global parameters, so any checkbox changes or typed passwords
     * are dropped.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {                                             
        this.dispose();
    }                                                                                         
}
