// Stands in for OkGo 3's CacheMode.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE,
    /** Ask the network; when that fails, serve the body cached under the request's cacheKey. */
    REQUEST_FAILED_READ_CACHE
}
