package pl.com.galmelix.xml.model.parallel;

import pl.com.galmelix.xml.model.InputUri;
import pl.com.galmelix.xml.model.BinaryData;

/**
 * Profile of a parallel signature and where it goes (a file, or bytes filled in by the run).
 */
public class ParallelSettings {

    /**
     * Format of the parallel signature.
     */
    private ParallelProfile profile;

    public ParallelProfile getProfile() {
        return profile;
    }

    public void setProfile(ParallelProfile profile) {
        this.profile = profile;
    }

    /**
     * Output file for the signature.
     */
    private InputUri uri;

    public InputUri getUri() {
        return uri;
    }

    public void setUri(InputUri uri) {
        this.uri = uri;
    }

    /**
     * Output bytes, the other form the class comment names; null until set.
     */
    private BinaryData content;

    public BinaryData getContent() {
        return content;
    }

    public void setContent(BinaryData content) {
        this.content = content;
    }
}
