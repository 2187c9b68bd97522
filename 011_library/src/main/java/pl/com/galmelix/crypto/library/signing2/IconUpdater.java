/*
 * Updates one step row of the signature panel and is meant to run on the Swing event thread, since
 * SignatureView.showIcon queues it with SwingUtilities.invokeLater. It reads the panel through
 * SignatureView.getPanel, sets the row's icon and refreshes that row's tree node. It then repaints
 * the step list and clears the status field.
 */
package pl.com.galmelix.crypto.library.signing2;

import javax.swing.ImageIcon;

import pl.com.galmelix.crypto.library.gui.resources.IconLoader;

class IconUpdater implements Runnable {
	
	final SignatureView view;
	private final int index;
	
	/**
	 * Set once at class initialisation and shared by every instance.
	 */
	private static final String iconPath;
	
	// decode the XOR-masked string constant
	static {
	String aStr0 = "";
	char[] chars0 = "".toCharArray();
	for(int i = 0; i < chars0.length; i++) {
	switch(i%5)
	{
	case 0:
		chars0[i] ^= 102;
		break;
	case 1:
		chars0[i] ^= 63;
		break;
	case 2:
		chars0[i] ^= 50;
		break;
	case 3:
		chars0[i] ^= 46;
		break;
	default:
		chars0[i] ^= 40;
		break;
	}
	}
	aStr0 = new String(chars0).intern();
		iconPath = aStr0;
	}

	IconUpdater(SignatureView view, int index) {
		this.view = view;
		this.index = index;
	}

	@Override
	public void run() {
		// index must be a valid position in getSteps(), or this throws
		// ArrayIndexOutOfBoundsException on the event thread.
		SignatureView.getPanel(view).getStepList().getSteps()[index].getIconLabel().setIcon(new ImageIcon(IconLoader.load(iconPath)));
		TreeUtils.refresh(SignatureView.getPanel(view).getStepList().getSteps()[index].getTreeNode());
		SignatureView.getPanel(view).getStepList().updateUI();
		SignatureView.getPanel(view).getStatusField().setText("");
}
}
