/*
 * Pairs each constant with a fixed attribute name string, returned unchanged by getAttribute.
 */
package com.prilelin.enumerator;

public enum AndroidAttribute {    
    TEXT("text"), CONTENTDESC("content-desc");

    private final String attribute;
    private AndroidAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getAttribute() {
        return this.attribute;
    }
}
