/*
 * Pairs each iOS attribute constant with its name string, such as "accessibilityLabel", returned
 * by getAttribute.
 */
package com.prilelin.enumerator;

public enum IosAttribute {    
    LABEL("label"), VALUE("value"), ACCESSIBILITYLABEL("accessibilityLabel");

    private  String attribute;
    /**
     * The setter is private, so only constructors assign the name.
     */
    private IosAttribute(String attribute) {
        setAttribute(attribute);
    }
    private void setAttribute(String attribute) {
        this.attribute = attribute;
    }
    public String getAttribute() {
        return this.attribute;
    }
}
