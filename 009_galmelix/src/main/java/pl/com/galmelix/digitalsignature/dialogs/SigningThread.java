/*
 * Runs the card read and PIN prompt for a DialogState off the event thread, updating its busy,
 * waiting and message state through Swing runnables. Each round calls the owner's reader; a false
 * result shows the PIN dialog and waits, and only a confirmed dialog starts another read. Failures
 * become a user message chosen by exception type and text, and on exit busy is cleared, the
 * pending event dropped and the button re-enabled.
 */
package pl.com.galmelix.digitalsignature.dialogs;

import java.io.IOException;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.library.gui.texts.MessageManager;
import pl.com.galmelix.util.StringUtil;

class SigningThread extends Thread {

	public SigningThread(DialogState owner, boolean retry) {
		this.owner = owner;
		this.retry = retry;
	}
	
	boolean retry = false;
	final DialogState owner;
	
	@Override
	public void run() {
		// Starts not busy so the first pass of the loop performs a read.
		DialogState.setBusy(owner, false);
		SwingUtilities.invokeLater(new SetBusyRunnable(this));
		// read again as long as the confirm dialog was confirmed
		while (true) {
			if (!DialogState.isBusy(owner)) {
				SwingUtilities.invokeLater(new SetWaitingRunnable(this));
				try {
					// The read result becomes the busy flag: true jumps to the loop top, where the
					// busy check fails and the loop ends; false goes on to the PIN dialog.
					DialogState.setBusy(owner, DialogState.getReader(owner).read(retry));
					if (DialogState.isBusy(owner)) {
						continue;
					}
					try {
						// Blocks until the runnable finishes on the event thread, so the confirmed
						// flag checked below is final.
						SwingUtilities.invokeAndWait(new ShowPinDialogRunnable(this));
					} catch (Exception ex) {
						if (DialogState.getLogger(owner) != null) {
							DialogState.getLogger(owner).log(Level.SEVERE,
									MessageManager.getMessage(messageKeys[5]), ex);
						}
						break;
					} finally {
						// Runs even after an exception: unconfirmed ends the loop, while confirmed
						// clears the dialog so the next round uses a new one.
						if (!DialogState.getConfirmDialog(owner).getConfirmed()) {
							break;
						}
						DialogState.setConfirmDialog(owner, null);
					}
					continue;
				} catch (IOException ex) {
					if (DialogState.getLogger(owner) != null) {
						DialogState.getLogger(owner).log(Level.SEVERE,
								MessageManager.getMessage(messageKeys[9]), ex);
					}
					String message = ex.getMessage();
					if (!StringUtil.isEmpty(message)) {
						// Picks the specific message only when the key occurs after the first
						// character of the upper-cased message; otherwise the general read error
						// is used.
						int index = message.toUpperCase().indexOf(messageKeys[2].toUpperCase());
						if (index > 0) {
							DialogState.setMessage(owner, MessageManager.getMessage(messageKeys[3])
									+ messageKeys[0]);
						} else {
							DialogState.setMessage(owner, MessageManager.getMessage(messageKeys[8]));
						}
					} else {
						DialogState.setMessage(owner, MessageManager.getMessage(messageKeys[8]));
					}
				} catch (UnsatisfiedLinkError ex) {
					if (DialogState.getLogger(owner) != null) {
						DialogState.getLogger(owner).log(Level.SEVERE,
								MessageManager.getMessage(messageKeys[1]), ex);
					}
					String message = ex.getMessage();
					if (!StringUtil.isEmpty(message)) {
						int index = message.toUpperCase().indexOf(messageKeys[4].toUpperCase());
						if (index >= 0) {
							DialogState.setMessage(owner, MessageManager.getMessage(messageKeys[6])
									+ messageKeys[10]);
						} else {
							DialogState.setMessage(owner, MessageManager.getMessage(messageKeys[7]));
						}
					} else {
						DialogState.setMessage(owner, MessageManager.getMessage(messageKeys[7]));
					}
				} catch (Throwable ex) {
					if (DialogState.getLogger(owner) != null) {
						DialogState.getLogger(owner).log(Level.SEVERE,
								MessageManager.getMessage(messageKeys[1]), ex);
					}
					DialogState.setMessage(owner, MessageManager.getMessage(messageKeys[7]));
				}
			}
			break;
		}
		// Resets the busy display and pending event so another signing request can start.
		SwingUtilities.invokeLater(new ClearBusyRunnable(this));
		DialogState.setPendingEvent(owner, null);
		DialogState.getButton(owner).setEnabled(true);
	}

	private static final String messageKeys[];
	static {
		// decode the key table, stored as two groups of length-prefixed entries
		String keys[] = new String[11];
		// Fills 11 keys from two groups, the first with seed 34 and first length 16, the second
		// with seed 91 and 25; chars are XORed like in EscapeDialog, with lengths taken from the
		// char after each entry.
		int count = 0;
		String encoded = "";
		int total = encoded.length();
		int length = 16;
		int seed = 34;
		boolean lastGroup = false;
		int offset = -1;
		while (true) {
			offset++;
			char chars[] = encoded.substring(offset, offset + length).toCharArray();
			int pos = 0;
			do {
				chars[pos] = (char) (chars[pos] ^ (seed ^ (pos % 7 == 0 ? 26
						: pos % 7 == 1 ? 51
						: pos % 7 == 2 ? 89
						: pos % 7 == 3 ? 87
						: pos % 7 == 4 ? 19
						: pos % 7 == 5 ? 17
						: 3)));
				pos++;
			} while (pos < chars.length);
			keys[count++] = new String(chars).intern();
			if ((offset += length) < total) {
				length = encoded.charAt(offset);
				continue;
			}
			if (lastGroup) {
				break;
			}
			// Once the first group is used up, switches to the second group's text, seed and
			// length; reaching here again ends the loop.
			lastGroup = true;
			encoded = "";
			total = encoded.length();
			length = 25;
			seed = 91;
			offset = -1;
		}
		messageKeys = keys;
	}
}
