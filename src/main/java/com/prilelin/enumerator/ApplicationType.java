/*
 * Names two application kinds, web and mobile app, with no data.
 */
package com.prilelin.enumerator;

public enum ApplicationType {
    WEB, MOBILE_APP
}
