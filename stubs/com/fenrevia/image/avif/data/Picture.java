package com.fenrevia.image.avif.data;

/*
 * Stand-in for the JDeli image library's AV1 picture (Picture) (outside code, not served by any registry):
 * a decoded picture with the header it was decoded with.
 */
class Picture {

    Frame.Header frame_hdr;
}
