package pl.com.galmelix.xml.model;

import pl.com.galmelix.xml.report.SigningTimeElement;
import pl.com.galmelix.xml.schema.SignStamp;

/**
 * Time stamp part of a signature's properties: the holder of the existing time stamp or the token to report.
 */
public class TimeStampOptions {

    /**
     * Holder of an existing time stamp; null when none is set.
     */
    private TimeStampHolder holder;

    public TimeStampHolder getHolder() {
        return holder;
    }

    public void setHolder(TimeStampHolder holder) {
        this.holder = holder;
    }

    /**
     * Setting a token marks it for reporting; TimeStampToken has no fields.
     */
    private TimeStampToken token;

    public void setToken(TimeStampToken token) {
        this.token = token;
    }

    private PolicyValue policy;

    public void setPolicy(PolicyValue policy) {
        this.policy = policy;
    }

    private SigningIdentifierElement signingIdentifier;

    public void setSigningIdentifier(SigningIdentifierElement signingIdentifier) {
        this.signingIdentifier = signingIdentifier;
    }

    private SignStamp signStamp;

    public void setSignStamp(SignStamp signStamp) {
        this.signStamp = signStamp;
    }

    /** Which time a signature is verified at: 0 its declared signing time, 2 the time of the
     * referenced time stamp, 3 the date the caller gives. */
    private int timeStampError;

    /**
     * An int defaults to 0, so options read without this value verify at the declared signing
     * time.
     */
    public int getTimeStampError() {
        return timeStampError;
    }

    private TextValue declaredSigningTime;

    public TextValue getDeclaredSigningTime() {
        return declaredSigningTime;
    }

    private SigningTimeElement signingTime;

    public void setSigningTime(SigningTimeElement signingTime) {
        this.signingTime = signingTime;
    }

    /** The id of the time stamp whose time a signature is verified at. */
    private TextValue timeStampReference;

    /**
     * Read when timeStampError is 2.
     */
    public TextValue getTimeStampReference() {
        return timeStampReference;
    }
}
