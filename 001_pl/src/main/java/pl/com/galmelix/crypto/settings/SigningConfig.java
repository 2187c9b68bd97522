package pl.com.galmelix.crypto.settings;

/** The signing options of the library's settings (and the fresh ones used when there are none). */
public class SigningConfig extends SigningOptions {
}
