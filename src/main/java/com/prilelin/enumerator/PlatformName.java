package com.prilelin.enumerator;

/**
 ** This enum used by hooks
 */
public enum PlatformName {
    /**
     * In Hooks, IOS and ANDROID select the mobile interactor and the others the web one.
     */
    IOS, ANDROID, CHROME, EDGE, FIREFOX, SAFARI
}
