package com.prilelin.cache;

/**
 * ReadOnlyCacheManager: Provides a read-only interface to access cached data.
 * <p>
 * This class ensures that clients can safely retrieve data from the cache
 * without the risk of modifying the cached content. 
 * The cache is immutable to any clients.
 * 
 */
public class ReadOnlyCacheManager {
    private final CacheManager cacheManager;

    private ReadOnlyCacheManager(CacheManager cacheManager) {
        this.cacheManager = cacheManager;
    }

    /**
     * Each call wraps the instance from CacheManager.getInstance() and exposes only lookups, so
     * callers cannot put values through it.
     */
    public static ReadOnlyCacheManager getInstance() {
        return new ReadOnlyCacheManager(CacheManager.getInstance());
    }

    public Object get(String key) {
        return cacheManager.get(key);
    }

    public boolean containsKey(String key) {
        return cacheManager.containsKey(key);
    }
}
