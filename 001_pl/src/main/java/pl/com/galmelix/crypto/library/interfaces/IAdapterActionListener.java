package pl.com.galmelix.crypto.library.interfaces;

/** Told when an adapter starts and ends an action (by its id), e.g. to show progress. */
public interface IAdapterActionListener {
    /**
     * Paired with endAction by the same id around one action.
     */
    void beginAction(int id);
    void endAction(int id);
}
