/*
 * When run, creates a ProgressDialog over a new JFrame that is never shown, then makes the dialog
 * visible.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import javax.swing.JFrame;

class ProgressLauncher implements Runnable {
	   public void run () {
		   new ProgressDialog (new JFrame(), true, null)
		   	  .setVisible(true);
	   }
}
