/*
 * Names the profile a counter-signature is made in and the location its result goes to, both set
 * by the caller.
 */
package pl.com.galmelix.xml.model.counter;

import pl.com.galmelix.xml.model.InputUri;

/**
 * Profile of a counter-signature and where it goes.
 */
public class CounterSettings {

    private CounterProfile profile;

    public CounterProfile getProfile() {
        return profile;
    }

    public void setProfile(CounterProfile profile) {
        this.profile = profile;
    }

    private InputUri uri;

    public InputUri getUri() {
        return uri;
    }

    public void setUri(InputUri uri) {
        this.uri = uri;
    }
}
