/*
 * Holds a single URI string with a getter and setter.
 */
package com.talmevan.zes.updates;

public class Version {
    private String uri;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
