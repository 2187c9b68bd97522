package pl.com.galmelix.xml.model;

/**
 * Marks that a signature's time stamp token is to be reported.
 */
public class TimeStampToken {
}
