/*
 * Forwards every action event from whatever it is registered on to
 * CryptoActionDialog.forwardFirstAction, along with the dialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class FirstActionListener
  implements ActionListener
{
  FirstActionListener(CryptoActionDialog cryptoDialog)
  {
    this.dialog = cryptoDialog;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    CryptoActionDialog.forwardFirstAction(this.dialog, e);
  }
  
  final CryptoActionDialog dialog;
}
