package pl.com.galmelix.crypto.library.signing2;

import javax.swing.SwingUtilities;

import pl.com.galmelix.crypto.common.utils.CertUtils;
import pl.com.galmelix.crypto.library.gui.SignaturePanel;
import pl.com.galmelix.crypto.library.gui.steps.StepRows;
import pl.com.galmelix.crypto.library.interfaces.SignatureDisplay;
import pl.com.galmelix.crypto.library.wrappers.SignatureWrapper;
import pl.com.galmelix.xml.data.ActorData;
import pl.com.galmelix.xml.data.CertificateData;

/**
 * Holds the panel plus the signature, title and message shown for one signature. showStatus and
 * showIcon turn a verification step code into a panel row and queue StatusUpdater or IconUpdater
 * on the Swing event thread. Those updaters read this object's state back through the
 * package-level static accessors. loadSignature fills the title and message from the document
 * node's certificate and actor data.
 */
public class SignatureView implements SignatureDisplay {
	
	private final SignaturePanel panel;
	private SignatureWrapper signature = null;
	private String title = null;
	private String message = null;
	
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Built once at class initialisation. Index 0 becomes the message when actor data is absent,
	 * and index 1 becomes the title when loading fails.
	 */
	private static final String [] strings;
	
	// decode the XOR-masked string constants
	static {
		String aStr0 = "";
		String aStr1 = "";
	char[] chars0 = "".toCharArray();
	for(int i = 0; i < chars0.length; i++) {
	switch(i%5)
	{
	case 0:
		chars0[i] ^= 100;
		break;
	case 1:
		chars0[i] ^= 19;
		break;
	case 2:
		chars0[i] ^= 20;
		break;
	case 3:
		chars0[i] ^= 16;
		break;
	default:
		chars0[i] ^= 103;
		break;
	}
	}
	aStr0 = new String(chars0).intern();
	char[] chars1 = "".toCharArray();
	for(int i = 0; i < chars1.length; i++) {
	switch(i%5)
	{
	case 0:
		chars1[i] ^= 100;
		break;
	case 1:
		chars1[i] ^= 19;
		break;
	case 2:
		chars1[i] ^= 20;
		break;
	case 3:
		chars1[i] ^= 16;
		break;
	default:
		chars1[i] ^= 103;
		break;
	}
	}
	aStr1 = new String(chars1).intern();
		strings = new String [] {aStr0, aStr1};
	}
	
	public SignatureView(SignaturePanel panel) {
		this.panel = panel;
	}

	public void setSignature(SignatureWrapper signature) {
		this.signature = signature;
	}

	

	// maps a verification step code to its row in the panel, -1 if it has none
	private int resolveMessage(int status) {
	      switch (status) {
          case 3: return StepRows.STEP_3;
          case 7:
          	return StepRows.STEP_7;
          case 2:
          	return StepRows.STEP_2;
          case 0:
          	return StepRows.STEP_0;
          case 1:
          	return StepRows.STEP_1;
          case 4:
          	return StepRows.STEP_4;
          case 6:
          	return StepRows.STEP_6;
          default: return -1;
          }
	}
	
	@Override
	public void showStatus(int status) {
		int res = resolveMessage(status);
		// Example: showStatus(5) resolves to -1 and queues nothing, while showStatus(3) queues a
		// StatusUpdater for StepRows.STEP_3.
		if (res == -1) return;
		SwingUtilities.invokeLater(new StatusUpdater(this, res));
	}
	
	@Override
	public void showIcon(int status) {
		int res = resolveMessage(status);
		if (res == -1) return;
		SwingUtilities.invokeLater(new IconUpdater(this, res));
	}

	@Override
	public void loadSignature(DocumentNode signedDN) {
		// Without an XML element, only the signature is stored; title and message keep their
		// earlier values.
		if (!signedDN.hasXmlElement()) {
			setSignature(signedDN.getSignature());
			return;
		}
		CertificateData x509Data = signedDN.getElement().getCertificateData();
		// A certificate given by reference sets a fixed title and skips the subject and actor
		// lookups.
		if (x509Data.getReference() != null) {
			setTitle("");
			return;
		}
		try {				
			x509Data = signedDN.getElement().getCertificateData();
			String subject = CertUtils.toDisplayString(x509Data.getSubject().getValue());
			// drop the leading prefix character
			if (subject.startsWith("")) subject = subject.substring(1, subject.length());
			setTitle(subject);
			ActorData tobs = signedDN.getElement().getProperties().getActorData();	
			// The subject title is already set here, so only the message falls back to strings[0].
			if (tobs == null) {
				setMessage(strings[0]);
				return;
			}
			String actor = CertUtils.toDisplayString(tobs.getValue());
			// Same one-character trim as for the subject.
			if (actor.startsWith("")) actor = actor.substring(1, actor.length());
			setMessage(actor);
		} catch (Exception e) {
			e.printStackTrace();
			setTitle(strings[1]);
		}
	}
	
	@Override
	public void setMessage(String actorMessage) {
		this.message = actorMessage;
	}

	/**
	 * These static accessors let the updater runnables in this package read the private state.
	 */
	static SignaturePanel getPanel(SignatureView view) {
		return view.panel;
	}

	static SignatureWrapper getSignature(SignatureView view) {
		return view.signature;
	}

	static String getTitle(SignatureView view) {
		return view.title;
	}

	static String getMessage(SignatureView view) {
		return view.message;
	}

}
