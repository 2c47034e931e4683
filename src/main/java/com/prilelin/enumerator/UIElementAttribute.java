/*
 * Holds the same text and content-desc pairs as the Android attribute enum, set through a private
 * setter.
 */
package com.prilelin.enumerator;

public enum UIElementAttribute {    
    TEXT("text"), CONTENTDESC("content-desc");

    private  String attribute;
    private UIElementAttribute(String attribute) {
        setAttribute(attribute);
    }
    private void setAttribute(String attribute) {
        this.attribute = attribute;
    }
    public String getAttribute() {
        return this.attribute;
    }
}
