// Stand-in for the Baidu search SDK class com.baidu.mapapi.search.share.ShareUrlSearch.
package com.baidu.mapapi.search.share;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

/** Builds the share link itself and hands it to the listener later on the main looper, as a search answers. */
public class ShareUrlSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetShareUrlResultListener listener;

    private ShareUrlSearch() {
    }

    public static ShareUrlSearch newInstance() {
        return new ShareUrlSearch();
    }

    public void setOnGetShareUrlResultListener(OnGetShareUrlResultListener listener) {
        this.listener = listener;
    }

    public void requestLocationShareUrl(LocationShareURLOption option) {
        String url = option.location == null ? null : "http://j.map.baidu.com/?loc="
                + option.location.latitude + "," + option.location.longitude
                + "&name=" + Uri.encode(option.name) + "&snippet=" + Uri.encode(option.snippet);
        final ShareUrlResult result = new ShareUrlResult(url);
        handler.post(() -> {
            if (listener != null) {
                listener.onGetLocationShareUrlResult(result);
            }
        });
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
