/*
 * Constant names, through toString(), serve as cache keys during hook initialization.
 */
package com.prilelin.enumerator;

public enum CachedVariable {
    PLATFORM, PLATFORM_NAME, TODAYS_DATE
}
