// Stand-in of the Tencent location SDK: the request's settings (level, cache, interval).
package com.tencent.map.geolocation;

public class TencentLocationRequest {
    int level;
    boolean allowCache;
    long interval = 5000;

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public TencentLocationRequest setRequestLevel(int level) {
        this.level = level;
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allowCache) {
        this.allowCache = allowCache;
        return this;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
