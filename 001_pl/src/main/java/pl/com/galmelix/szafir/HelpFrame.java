/*
 * Shows a help window with a table-of-contents tree on the left and a BrowserPanel page on the
 * right. Each time the frame is shown, componentShown rebuilds the tree from the TOC that
 * HelpManager holds, and buildTOCTree copies that TOC node by node. A click on an entry that
 * carries a help ID goes through showHelp, which resolves the ID to a URL and passes it to the
 * browser. Entries without an ID only expand or collapse. getInstance hands out one shared frame.
 */
package pl.com.galmelix.szafir;

import java.awt.Dialog;
import java.awt.GridLayout;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import pl.com.galmelix.szafir.help.HelpManager;
import pl.com.galmelix.szafir.help.HelpTOCElement;
import pl.com.galmelix.szafir.resources.ResourceManager;
import pl.com.galmelix.szafir.ui.AbstractAppFrame;
import pl.com.galmelix.szafir.ui.BrowserPanel;
import pl.com.galmelix.util.StringUtil;

/**
 * Okno pomocy: spis treści po lewej stronie, treść wybranego tematu po prawej.
 */
public class HelpFrame extends AbstractAppFrame
        implements ComponentListener
{
	/**
	 * Single shared frame, created lazily by getInstance. Closing only disposes the window, so
	 * later calls return the same object, which Swing can show again.
	 */
	private static HelpFrame instance = null;

	private BrowserPanel browser = new BrowserPanel();

        // Variables declaration
	private JScrollPane jScrollPane1;

	private JSplitPane jSplitPane1;

	private JPanel rightPanel;

	private JTree tocTree;

        // End of variables declaration

    public HelpFrame() {
        // Must run first, because it creates tocTree and rightPanel, which the lines below
        // configure.
        initComponents();
        setLocationByScreen();
        addEscapeAction();
        // Registered so that componentShown fills the tree every time the frame becomes visible.
        addComponentListener(this);

        // Closed and open book icons mark nodes that have children, and the topic icon marks
        // leaves.
        DefaultTreeCellRenderer treeCellRenderer = new DefaultTreeCellRenderer();
        treeCellRenderer.setClosedIcon(ResourceManager.getImageByRelativePath("help/helpviewer_book-closed.png"));
        treeCellRenderer.setOpenIcon(ResourceManager.getImageByRelativePath("help/helpviewer_book-open.png"));
        treeCellRenderer.setLeafIcon(ResourceManager.getImageByRelativePath("help/helpviewer_topic.png"));
        tocTree.setCellRenderer(treeCellRenderer);
        tocTree.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // The browser is the only child of rightPanel, and that panel's 1x1 GridLayout stretches
        // it over the whole right side.
        rightPanel.add(browser);
    }

    public static HelpFrame getInstance() {
        if (instance==null)
            instance = new HelpFrame();
        return instance;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        jSplitPane1 = new JSplitPane();
        jScrollPane1 = new JScrollPane();
        tocTree = new JTree();
        rightPanel = new JPanel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Szafir - Pomoc"); // NOI18N
        // Excludes this window from application-modal blocking, so help stays usable while one of
        // the application's modal dialogs is open.
        setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);

        jSplitPane1.setDividerLocation(300);

        // The root wraps the whole TOC element and is hidden, so its children appear as the
        // top-level entries.
        tocTree.setRootVisible(false);
        tocTree.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                tocTreeMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(tocTree);

        jSplitPane1.setLeftComponent(jScrollPane1);

        rightPanel.setLayout(new GridLayout(1, 1));
        jSplitPane1.setRightComponent(rightPanel);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The preferred size is 780 by 560 pixels and can grow without limit when the window is
        // resized; pack below uses these sizes.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 780, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jSplitPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 560, Short.MAX_VALUE)
        );

        pack();
    }// </editor-fold>

    private void tocTreeMouseClicked(MouseEvent evt) {//GEN-FIRST:event_tocTreeMouseClicked
        if (evt.getClickCount()>=1) {
            // Acts on the currently selected node, not on the point that was clicked.
            TreePath treePath = tocTree.getSelectionPath();
            if (treePath!=null) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode)treePath.getLastPathComponent();
                // Every node's user object is a HelpTOCElement, because componentShown and
                // buildTOCTree store only those.
                HelpTOCElement element = (HelpTOCElement)node.getUserObject();

                // An entry with a help ID opens its page on any click. An entry without one
                // toggles only on the first click of a sequence, so the second click of a double
                // click does not toggle it again here.
                if (!StringUtil.isEmpty(element.getHelpID())) {
                    showHelp(element.getHelpID());
                }
                else if (evt.getClickCount()==1) {
                    if (tocTree.isCollapsed(treePath))
                        tocTree.expandPath(treePath);
                    else
                        tocTree.collapsePath(treePath);
	            }
            }
	}
    }//GEN-LAST:event_tocTreeMouseClicked

    /**
     * An empty ID shows the "start" page. If the ID resolves to a null URL, the ID is printed to
     * stderr and "start" is shown instead; for example, an unmapped "abc" prints "HELP ID : abc is
     * EMPTY".
     */
    public void showHelp(String id) {
        URL url = null;
        if (StringUtil.isEmpty(id))
            url = ResourceManager.getHelpURL(HelpManager.getInstance().getURL("start"));
        else
            url = ResourceManager.getHelpURL(HelpManager.getInstance().getURL(id));
        if (url == null) {
            System.err.println("HELP ID : " + id + " is EMPTY");
            url = ResourceManager.getHelpURL(HelpManager.getInstance().getURL("start"));
        }
        browser.showPage(url);
    }

	public void componentHidden(ComponentEvent e) {
	}
	
	public void componentMoved(ComponentEvent e) {
	}
	
	public void componentResized(ComponentEvent e) {
	}
	
	/**
	 * Builds a fresh model on each showing, so TOC changes in HelpManager appear the next time the
	 * frame opens, and the previous expansion state is lost.
	 */
	public void componentShown(ComponentEvent e) {
		HelpTOCElement helpTOC = HelpManager.getInstance().getHelpTOC();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(helpTOC);
		buildTOCTree(helpTOC.getChilds(), root);
		tocTree.setModel(new DefaultTreeModel(root));
	}
	
	/**
	 * Depth-first copy that keeps the list order. It recurses only for elements that have
	 * children.
	 */
	private void buildTOCTree(List<HelpTOCElement> list, DefaultMutableTreeNode node) {
		for (int x=0; x<list.size(); x++) {
			HelpTOCElement element = list.get(x);
			DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(element);
			node.add(childNode);
			if (element.getChilds().size()>0)
				buildTOCTree(element.getChilds(), childNode);
		}
	}
}
