// Stands in for OkGo 3's CacheMode under its shrunk name.
package com.a.a.b;

public enum b_2 {
    NO_CACHE,
    /** Ask the network; when that fails, serve the body cached under the request's cacheKey. */
    REQUEST_FAILED_READ_CACHE
}
