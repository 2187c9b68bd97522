package pl.com.galmelix.xml.model;

import java.util.ArrayList;
import java.util.List;

import pl.com.galmelix.xml.report.TimeStampCertificateElement;

/**
 * The references of a signature in a verification report: the signed references (each with its
 * certificate and time) and the time stamps of the signature, in the order they were found.
 */
public class ReferenceList {

    /**
     * Both lists are created with the object and handed out live, so callers can add to them
     * directly.
     */
    private final List<TimeStampCertificateElement> references = new ArrayList<TimeStampCertificateElement>();
    private final List<TimeStampCertificateElement> timestamps = new ArrayList<TimeStampCertificateElement>();

    public List<TimeStampCertificateElement> getReferences() {
        return references;
    }

    public List<TimeStampCertificateElement> getTimestamps() {
        return timestamps;
    }

    /**
     * Appends at the end, which keeps the stamps in the order they were found.
     */
    public void addTimeStamp(TimeStampCertificateElement timeStamp) {
        timestamps.add(timeStamp);
    }

    /** The time stamps. */
    public TimeStampCertificateElement[] getItems() {
        // Returns a copy, so changing the array leaves the list as it is.
        return timestamps.toArray(new TimeStampCertificateElement[timestamps.size()]);
    }

    /** The number of time stamps. */
    public int getCount() {
        // Counts time stamps only; signed references are not included.
        return timestamps.size();
    }
}
