/*
 * Forwards every action event from whatever it is registered on to
 * CryptoActionDialog.forwardSecondAction, along with the dialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class SecondActionListener
  implements ActionListener
{
  SecondActionListener(CryptoActionDialog cryptoDialog)
  {
    this.dialog = cryptoDialog;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    CryptoActionDialog.forwardSecondAction(this.dialog, e);
  }
  
  final CryptoActionDialog dialog;
}
