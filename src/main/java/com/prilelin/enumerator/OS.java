/*
 * Two operating systems, Android and iOS, with no attached data.
 */
package com.prilelin.enumerator;

public enum OS {
    ANDROID, IOS
}
