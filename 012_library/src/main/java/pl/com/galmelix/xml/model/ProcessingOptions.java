package pl.com.galmelix.xml.model;

/**
 * Options shared by the requests of one task definition.
 */
public class ProcessingOptions {
}
