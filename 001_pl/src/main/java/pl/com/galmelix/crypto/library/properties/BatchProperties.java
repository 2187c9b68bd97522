package pl.com.galmelix.crypto.library.properties;

/** The properties a BatchProcessingAdapter is given for its batch (it only holds them). */
public class BatchProperties {
}
