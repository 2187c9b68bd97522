package pl.com.galmelix.xml.model;

/**
 * A signing task: the profile (signature format), whether the data goes inside, and its requests.
 */
public class SignTask {

    private TextValue profile;

    public TextValue getProfile() {
        return profile;
    }

    public void setProfile(TextValue profile) {
        this.profile = profile;
    }

    private BooleanValue flag;

    public BooleanValue getFlag() {
        return flag;
    }

    public void setFlag(BooleanValue flag) {
        this.flag = flag;
    }

    private final java.util.ArrayList<SignRequest> requests = new java.util.ArrayList<SignRequest>();

    public void addRequest(SignRequest item) {
        requests.add(item);
    }

    public SignRequest[] getRequests() {
        return requests.toArray(new SignRequest[requests.size()]);
    }
}
