package com.fenrevia.image;

/*
 * Stand-in for the JDeli image library's JDeliImage (outside code, not served by any registry):
 * the common base of JDeli and its codecs; it carries no state here.
 */
public class JDeliImage {
}
