// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.share.ShareUrlResult.
package com.baidu.mapapi.search.share;

public class ShareUrlResult {

    private final String url;

    ShareUrlResult(String url) {
        this.url = url;
    }

    /** The share link, or null when the request had no location. */
    public String getUrl() {
        return url;
    }
}
