/*
 * Title and URL of one web tab; only the URL can be read back, and TabWebFragment loads it.
 */
package com.talmevan.zes.beans;

public class PageInfo {
    private String title;
    private String url;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
