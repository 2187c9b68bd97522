package com.fenrevia.image.filter;

/*
 * Stand-in for the JDeli image library's Filter (outside code, not served by any registry):
 * a data filter that JDeli.filter runs.
 */
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

public interface Filter {

    byte[] encode(byte[] data) throws Exception;

    byte[] decode(byte[] data) throws Exception;

    void encode(BufferedInputStream in, BufferedOutputStream out) throws Exception;

    void decode(BufferedInputStream in, BufferedOutputStream out, Object params, Object options) throws Exception;
}
