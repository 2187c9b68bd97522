package pl.com.galmelix.crypto.provider.toolkit;

/**
 * The mode a token's provider works in (TokenConfig.getMode/setMode). No file names a mode, so
 * there are no constants yet.
 */
public enum ProviderMode {
}
