package com.fenrevia.image.filter;

/*
 * Stand-in for the JDeli image library's FilterOptions (outside code, not served by any registry):
 * the filter and direction JDeli.filter runs.
 */
public class FilterOptions {

    public enum FilterMode {
        COMPRESS, DECOMPRESS
    }

    private final Filter filter;
    private final FilterMode mode;

    public FilterOptions(final Filter filter, final FilterMode mode) {
        this.filter = filter;
        this.mode = mode;
    }

    public Filter getFilter() {
        return filter;
    }

    public FilterMode getMode() {
        return mode;
    }
}
