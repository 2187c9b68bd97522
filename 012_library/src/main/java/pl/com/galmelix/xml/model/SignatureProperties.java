/*
 * Wraps one signature's time-stamp options, the only property this type carries, through its
 * getter and setter.
 */
package pl.com.galmelix.xml.model;

/**
 * Properties of one signature in a container.
 */
public class SignatureProperties {

    private TimeStampOptions timeStampOptions;

    public TimeStampOptions getTimeStampOptions() {
        return timeStampOptions;
    }

    public void setTimeStampOptions(TimeStampOptions timeStampOptions) {
        this.timeStampOptions = timeStampOptions;
    }
}
