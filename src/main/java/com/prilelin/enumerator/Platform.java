package com.prilelin.enumerator;

/**
 ** This enum is used by hooks
 */
public enum Platform {
    /**
     * Hooks stores the value returned by setPlatform() in the cache under the key "PLATFORM".
     */
    MOBILE, WEB
}
