package pl.com.galmelix.trustlist;

import org.w3c.dom.Node;

/**
 * The details of a trust service on a trusted list (ETSI TS 119 612 TSPService): its name, type,
 * status and since when, its certificate (Base64) and where its CRL is published.
 */
public class KeyInfo {

	/**
	 * Every field starts null (fromHistory false) and changes only through its setter.
	 */
	private String serviceName;
	private String serviceType;
	private String status;
	/**
	 * Kept as the text read from the list; nothing here parses or checks it.
	 */
	private String statusStartingTime;
	/**
	 * Base64 text of the certificate; decoding is left to the caller.
	 */
	private String certificateBase64;
	private String crlAddress;
	private String subject;
	private String note;
	/**
	 * False by default, meaning the details describe the current status.
	 */
	private boolean fromHistory;
	/**
	 * The node is stored and returned as given, so it stays tied to the document it came from.
	 */
	private Node extensions;

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatusStartingTime() {
		return statusStartingTime;
	}

	public void setStatusStartingTime(String statusStartingTime) {
		this.statusStartingTime = statusStartingTime;
	}

	public String getCertificateBase64() {
		return certificateBase64;
	}

	public void setCertificateBase64(String certificateBase64) {
		this.certificateBase64 = certificateBase64;
	}

	public String getCrlAddress() {
		return crlAddress;
	}

	public void setCrlAddress(String crlAddress) {
		this.crlAddress = crlAddress;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public boolean isFromHistory() {
		return fromHistory;
	}
	/** Set when the details come from an earlier entry of the service's history, not its current status. */
	public void setFromHistory(boolean fromHistory) {
		this.fromHistory = fromHistory;
	}
	/** The service's extensions element (ServiceInformationExtensions) as read from the list. */
	public Node getExtensions() {
		return extensions;
	}
	public void setExtensions(Node extensions) {
		this.extensions = extensions;
	}
}
