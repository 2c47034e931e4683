package com.prilelin.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * CacheManager: the one store of named values shared by the whole run (hooks, interactors and
 * step definitions). Values may be null, such as an empty database cell.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final Map<String, Object> cache = new HashMap<>();

    private CacheManager() {
    }

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void put(String key, Object value) {
        cache.put(key, value);
    }

    public Object get(String key) {
        return cache.get(key);
    }

    public boolean containsKey(String key) {
        return cache.containsKey(key);
    }
}
