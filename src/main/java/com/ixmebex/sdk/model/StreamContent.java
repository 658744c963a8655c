/*
 * Pairs an input stream with a name; both are set once in the constructor and only read
 * afterwards.
 */
package com.ixmebex.sdk.model;

import java.io.InputStream;

public class StreamContent {
    private InputStream stream;
    private String contentName;

    public StreamContent(InputStream stream, String contentName) {
        super();
        this.stream = stream;
        this.contentName = contentName;
    }

    public InputStream getStream() {
        return stream;
    }

    public String getContentName() {
        return contentName;
    }


}
