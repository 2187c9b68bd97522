/*
 * Forwards every action event from whatever it is registered on to
 * CryptoActionDialog.forwardThirdAction, along with the dialog given at construction.
 */
package pl.com.galmelix.crypto.library.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ThirdActionListener
  implements ActionListener
{
  ThirdActionListener(CryptoActionDialog cryptoDialog)
  {
    this.dialog = cryptoDialog;
  }
  
  public void actionPerformed(ActionEvent e)
  {
    CryptoActionDialog.forwardThirdAction(this.dialog, e);
  }
  
  final CryptoActionDialog dialog;
}
