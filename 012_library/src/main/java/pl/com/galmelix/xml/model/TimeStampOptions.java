package pl.com.galmelix.xml.model;

/**
 * Time stamp part of a signature's properties: the holder of the existing time stamp or the token to report.
 */
public class TimeStampOptions {

    private TimeStampHolder holder;

    public TimeStampHolder getHolder() {
        return holder;
    }

    public void setHolder(TimeStampHolder holder) {
        this.holder = holder;
    }

    private TimeStampToken token;

    public TimeStampToken getToken() {
        return token;
    }

    public void setToken(TimeStampToken token) {
        this.token = token;
    }

    private PolicyValue policy;

    public PolicyValue getPolicy() {
        return policy;
    }

    public void setPolicy(PolicyValue policy) {
        this.policy = policy;
    }

    private SigningIdentifierElement signingIdentifier;

    public SigningIdentifierElement getSigningIdentifier() {
        return signingIdentifier;
    }

    public void setSigningIdentifier(SigningIdentifierElement signingIdentifier) {
        this.signingIdentifier = signingIdentifier;
    }
}
