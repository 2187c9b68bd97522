package pl.com.galmelix.model;

/**
 * Marks the model's name/value entries.
 */
public interface Node {
}
