// Stand-in for com.danikula.videocache.HttpProxyCacheServer: no local cache here, so every URL is
// handed back unchanged (as the real one does when it cannot cache).
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    public String getProxyUrl(String url) {
        return url;
    }
}
