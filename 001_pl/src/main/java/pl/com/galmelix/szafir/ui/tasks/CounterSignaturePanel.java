/*
 * Shows one signature in three tabs: a tree of signatures with an HTML description of the selected
 * one, a viewer for the signature value, and a viewer for the signed data. setSignature builds the
 * tree with a file node at the root and the chain of parent signatures below it. It ends with the
 * given signature, which it selects, so the tree selection listener fills the description label.
 * Resizing the description panel reruns that listener so the HTML fits the new width.
 * setSignatureValue, setData and setDataMessage each replace the single component in their tab.
 */
package pl.com.galmelix.szafir.ui.tasks;

import java.awt.GridLayout;
import java.io.File;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.util.CryptoHelper;
import pl.com.galmelix.szafir.util.ResourceIdentifier;
import pl.com.galmelix.szafir.util.SignatureTreeCellRenderer;
import pl.com.galmelix.szafir.util.viewer.ViewerPanel;
import pl.com.galmelix.szafir.util.viewer.XMLViewer;

/**
 * Panel do prezentacji informacji o podpisie i poświadczeniu.
 * 
 */
public class CounterSignaturePanel extends javax.swing.JPanel {

    /** Panel podpisanych danych. */
    private javax.swing.JPanel dataPanel;
    /** Przewijany kontener dla drzewka podpisów. */
    private javax.swing.JScrollPane jScrollPane1;
    /** Etykieta z danymi o podpisie. */
    private javax.swing.JLabel signatureInfoLabel;
    /** Panel informacji o podpisie (wybranym w drzewku). */
    private javax.swing.JPanel signatureInfoPanel;
    /** Przewijany kontener etykiety z danymi o podpisie. */
    private javax.swing.JScrollPane signatureInfoScrollPane;
    /** Panel podpisów. */
    private javax.swing.JPanel signaturePanel;
    /** Drzewko podpisów. */
    private javax.swing.JTree signatureTree;
    /** Panel na komponent do podglądu wartości składowej podpisu. */
    private javax.swing.JPanel signatureValuePanel;
    /** Zakładki. */
    private javax.swing.JTabbedPane tabbedPane;

    /**
     * Konstruktor domyślny.
     */
    public CounterSignaturePanel() {
        // initComponents must run first, because setRes2Component reads tabbedPane and the titled
        // border that initComponents creates.
        initComponents();
        setRes2Component();

        // set layout for panels
        signatureValuePanel.setLayout(new GridLayout(1, 1));
        dataPanel.setLayout(new GridLayout(1, 1));

        // set tree's selection model and cell renderer
        final DefaultTreeSelectionModel treeSelectionModel = new DefaultTreeSelectionModel();
        // Single selection means getSelectionPath names exactly the one node that the description
        // label shows.
        treeSelectionModel.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
        signatureTree.setSelectionModel(treeSelectionModel);
        // A null model leaves the tree empty until setSignature runs, instead of showing the
        // sample data that the no-argument JTree constructor fills in.
        signatureTree.setModel(null);
        signatureTree.setCellRenderer(new SignatureTreeCellRenderer());
    }

    /**
     * Ustawia tytuły komponentów z pakietu resources.
     */
    private void setRes2Component() {
        // Indexes 0 to 2 match the three addTab calls in initComponents and read keys
        // "tabbedPane.0" to "tabbedPane.2"; adding a tab without raising this bound leaves its
        // title untranslated.
        for (int i = 0; i < 3; i++) {
            tabbedPane.setTitleAt(i, ResourceManager.getString(CounterSignaturePanel.class, "tabbedPane." + i));
        }
        ((TitledBorder) signatureInfoPanel.getBorder()).setTitle(ResourceManager.getString(CounterSignaturePanel.class, "signatureInfoPanel"));
    }

    /**
     * Inicjalizuje komponenty panelu.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        tabbedPane = new javax.swing.JTabbedPane();
        signaturePanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        signatureTree = new javax.swing.JTree();
        signatureInfoPanel = new javax.swing.JPanel();
        signatureInfoScrollPane = new javax.swing.JScrollPane();
        signatureInfoLabel = new javax.swing.JLabel();
        signatureValuePanel = new javax.swing.JPanel();
        dataPanel = new javax.swing.JPanel();

        tabbedPane.setPreferredSize(new java.awt.Dimension(432, 100));

        signaturePanel.setPreferredSize(new java.awt.Dimension(427, 100));

        jScrollPane1.setPreferredSize(new java.awt.Dimension(83, 100));

        signatureTree.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // The listener also fires when setSignature selects the last row, which is how the label
        // gets its first text.
        signatureTree.addTreeSelectionListener(new javax.swing.event.TreeSelectionListener() {
            public void valueChanged(javax.swing.event.TreeSelectionEvent evt) {
                signatureTreeValueChanged(evt);
            }
        });

        jScrollPane1.setViewportView(signatureTree);

        // The title here is only a placeholder, because setRes2Component overwrites it from
        // resources.
        signatureInfoPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Informacje o podpisie"));
        // The description text is wrapped to the panel width, so each resize regenerates it.
        signatureInfoPanel.addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentResized(java.awt.event.ComponentEvent evt) {
                signatureInfoPanelComponentResized(evt);
            }
        });

        signatureInfoScrollPane.setBorder(null);
        signatureInfoLabel.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        signatureInfoLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        signatureInfoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 4, 4, 4));
        signatureInfoScrollPane.setViewportView(signatureInfoLabel);

        GroupLayout signatureInfoPanelLayout = new GroupLayout(signatureInfoPanel);
        signatureInfoPanel.setLayout(signatureInfoPanelLayout);
        signatureInfoPanelLayout.setHorizontalGroup(
            signatureInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(signatureInfoScrollPane)
        );
        signatureInfoPanelLayout.setVerticalGroup(
            signatureInfoPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(signatureInfoScrollPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 48, Short.MAX_VALUE)
        );

        GroupLayout signaturePanelLayout = new GroupLayout(signaturePanel);
        signaturePanel.setLayout(signaturePanelLayout);
        signaturePanelLayout.setHorizontalGroup(
            signaturePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 427, Short.MAX_VALUE)
            .addComponent(signatureInfoPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        signaturePanelLayout.setVerticalGroup(
            signaturePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, signaturePanelLayout.createSequentialGroup()
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 64, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(signatureInfoPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );

        // The order of the addTab calls fixes the indexes 0, 1 and 2 that setRes2Component titles.
        tabbedPane.addTab("Podpis", signaturePanel);

        GroupLayout signatureValuePanelLayout = new GroupLayout(signatureValuePanel);
        signatureValuePanel.setLayout(signatureValuePanelLayout);
        signatureValuePanelLayout.setHorizontalGroup(
            signatureValuePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 427, Short.MAX_VALUE)
        );
        signatureValuePanelLayout.setVerticalGroup(
            signatureValuePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 150, Short.MAX_VALUE)
        );

        tabbedPane.addTab("SignatureValue", signatureValuePanel);

        GroupLayout dataPanelLayout = new GroupLayout(dataPanel);
        dataPanel.setLayout(dataPanelLayout);
        dataPanelLayout.setHorizontalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 427, Short.MAX_VALUE)
        );
        dataPanelLayout.setVerticalGroup(
            dataPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 150, Short.MAX_VALUE)
        );

        tabbedPane.addTab("Podpisane dane", dataPanel);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 178, Short.MAX_VALUE)
                .addContainerGap())
        );
    }//GEN-END:initComponents

    /**
     * Nasłuch zmiany rozmiaru panelu informacji o podpisie.
     * @param evt
     */
    private void signatureInfoPanelComponentResized(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_signatureInfoPanelComponentResized
        // The event is never read by signatureTreeValueChanged, so passing null reruns it for the
        // current selection with the new width.
        signatureTreeValueChanged(null);
    }//GEN-LAST:event_signatureInfoPanelComponentResized

    /**
     * Obsługa zmiany wybranego podpisu - wyświetla informacje o danym podpisie.
     * @param evt
     */
    private void signatureTreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {
        // The method reads the tree's current selection rather than evt, which lets the resize
        // handler call it with null.
        TreePath tp = signatureTree.getSelectionPath();
        if (tp != null) {
            // The cast holds because setSignature builds the model only from
            // DefaultMutableTreeNode objects.
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tp.getLastPathComponent();
            // The root node holds a File, not a SignatureWrapper, so selecting the root clears the
            // label.
            if (node.getUserObject() instanceof SignatureWrapper) {
                SignatureWrapper signature = (SignatureWrapper) node.getUserObject();
                // The width passed is the panel width minus 64; for example, a panel 400 pixels
                // wide gives 336.
                signatureInfoLabel.setText(CryptoHelper.getSignatureHTMLInfo(signature, signatureInfoPanel.getWidth() - 64));
            } else {
                signatureInfoLabel.setText(null);
            }
        } else {
            signatureInfoLabel.setText(null);
        }
    }

    /**
     * Ustawia komponent do prezentacji wartości podpisu.
     * @param signatureValue
     */
    public void setSignatureValue(String signatureValue) {
        try {
            // The viewer is built and filled before removeAll, so if show throws, the old content
            // stays and only the stack trace is printed.
            XMLViewer v = new XMLViewer(true);
            v.show(signatureValue);
            // Removing all children first keeps exactly one component in the 1x1 grid.
            signatureValuePanel.removeAll();
            signatureValuePanel.add(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new model on each call and discards the old tree; the node that addSignatureNode
     * returns is not needed here, because the final selection finds it by row.
     */
    public void setSignature(SignatureWrapper signature) {
        final ResourceIdentifier ri = ResourceIdentifier.toResource(signature.getSignatureFile());
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(ri.toFile());
        addSignatureNode(root, signature);
        DefaultTreeModel treeModel = new DefaultTreeModel(root);
        signatureTree.setModel(treeModel);
        // Each expandRow makes the children of the expanded node visible, and getRowCount is read
        // again on each pass, so one loop opens every nested countersignature level.
        for (int i = 0; i < signatureTree.getRowCount(); i++) {
            signatureTree.expandRow(i);
        }
        // Each level holds exactly one child, so the last row is the signature passed in;
        // selecting it fires the listener that fills the label.
        signatureTree.setSelectionRow(signatureTree.getRowCount() - 1);
    }

    /**
     * Ustawia komponent do prezentacji danych.
     * @param dataFile
     */
    public void setData(File dataFile) {
        // Each call creates a new viewer and drops the previous one from the tab.
        ViewerPanel v = new ViewerPanel(true, true, null);
        v.open(dataFile);
        dataPanel.removeAll();
        dataPanel.add(v);
    }

    /**
     * Ustawia komponent zamiast danych.
     * @param msg
     */
    public void setDataMessage(String msg) {
        // Same replacement as setData, but the viewer shows a text message instead of a file.
        ViewerPanel v = new ViewerPanel(true, true, null);
        v.showMessage(msg);
        dataPanel.removeAll();
        dataPanel.add(v);
    }

    /**
     * Dodaje podpis do drzewka podpisów. Jeśli podpis jest poświadczeniem,
     * to najpierw dodawane są jego podpisy nadrzędne.
     * @param root
     * @param signature
     */
    private DefaultMutableTreeNode addSignatureNode(DefaultMutableTreeNode root, SignatureWrapper signature) {
        // For a countersignature, the parent chain is added first by recursion and the new node
        // hangs under the parent's node; for example, if C countersigns B and B countersigns A,
        // the tree becomes root, A, B, C.
        DefaultMutableTreeNode sn = root;
        if (signature.isCounterSignature()) {
            sn = addSignatureNode(sn, signature.getParent());
        }
        DefaultMutableTreeNode s = new DefaultMutableTreeNode(signature);
        sn.add(s);
        // The new node is returned so that a recursive caller can nest the next signature beneath
        // it.
        return s;
    }
}
