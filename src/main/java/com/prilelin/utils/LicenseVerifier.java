package com.prilelin.utils;

/**
 * Stand-in for the licence service, which is not available here: it refuses every key, so a run
 * with custom hooks always ends at the licence check.
 */
public class LicenseVerifier {
    private LicenseVerifier() {
    }

    public static boolean isLicenseValid(String licenseKey) {
        return false;
    }
}
