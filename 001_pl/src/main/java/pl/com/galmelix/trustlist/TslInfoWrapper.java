package pl.com.galmelix.trustlist;

/**
 * The details of a trusted list (TSL) a CA certificate was found on: its name, sequence number,
 * issue date, next update, territory and where it is published.
 */
public class TslInfoWrapper {

	/**
	 * Every value is kept as the text read from the list and may stay null when the list lacks it.
	 */
	private String name;
	/**
	 * Text, so comparing two of them as strings puts "10" before "9".
	 */
	private String sequenceNumber;
	/**
	 * Dates are strings here; they need parsing before comparison, for example with
	 * DateTimeHelper.toDate.
	 */
	private String issueDate;
	private String nextUpdate;
	private String territory;
	private String link;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(String sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	public String getIssueDate() {
		return issueDate;
	}

	public void setIssueDate(String issueDate) {
		this.issueDate = issueDate;
	}

	public String getNextUpdate() {
		return nextUpdate;
	}

	public void setNextUpdate(String nextUpdate) {
		this.nextUpdate = nextUpdate;
	}

	public String getTerritory() {
		return territory;
	}

	public void setTerritory(String territory) {
		this.territory = territory;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
