package pl.com.galmelix.crypto.library.gui;

/** Shows the info window; InfoFrame's main hands it to the event queue. */
class MainStarter implements Runnable {
    public void run() {
        // Each run builds a new InfoFrame, and no reference to it is kept.
        new InfoFrame().setVisible(true);
    }
}
