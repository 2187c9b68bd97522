package com.fenrevia.image.avif.data;

/*
 * Stand-in for the JDeli image library's AV1 threaded picture (Thread) (outside code, not served by any registry):
 * a reference picture as the frame threads hold it.
 */
class Thread {

    static class Picture {
        com.fenrevia.image.avif.data.Picture p;
    }
}
