package pl.com.galmelix.xml.schema.timestamp;

import java.util.ArrayList;
import java.util.List;

/**
 * One document of a content time-stamp request; the run adds its results.
 */
public class ContentTimeStampDetail {

    /**
     * Results keep the order they were added in; getResults returns this list itself.
     */
    private final List<ContentTimeStampResult> results = new ArrayList<ContentTimeStampResult>();

    public void addResult(ContentTimeStampResult result) {
        results.add(result);
    }

    public List<ContentTimeStampResult> getResults() {
        return results;
    }
}
