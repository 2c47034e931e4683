/*
 * Holds, for one UIElementAttribute, the attribute constants it corresponds to on Android, on iOS
 * and on the web. addProp converts a platform attribute name into the matching enum constant and
 * files it under that platform. getProp returns the set for a platform. All four browser platforms
 * (Chrome, Safari, Firefox and Edge) share the single web set.
 */
package com.prilelin.interactors;

import com.prilelin.enumerator.AndroidAttribute;
import com.prilelin.enumerator.IosAttribute;
import com.prilelin.enumerator.PlatformName;
import com.prilelin.enumerator.UIElementAttribute;
import com.prilelin.enumerator.WebElementAttribute;
import com.prilelin.exception.UnsupportedPlatformException;

import java.util.HashSet;
import java.util.Set;

class UIElementAttributeCollection{

    /**
     * Field initializers run before the constructor body, so the null defaults below are replaced
     * and all three sets are non-null after construction.
     */
    public UIElementAttributeCollection(){
        this.androidProps = new HashSet<>();
        this.iosProps = new HashSet<>();
        this.webProps = new HashSet<>();
    }

    private Set<AndroidAttribute> androidProps = null;
    private Set<IosAttribute> iosProps = null;
    private Set<WebElementAttribute> webProps = null;

    /**
     * Returns the live set rather than a copy, so a caller that modifies it changes this
     * collection.
     */
    public Set<?> getProp(PlatformName platform, UIElementAttribute attr) {
        switch (platform){
            case ANDROID:
                return  this.androidProps;
            case IOS:
                return this.iosProps;
            case EDGE:
                return this.webProps;
            case CHROME:
                return this.webProps;
            case SAFARI:
                return this.webProps;
            case FIREFOX:
                return this.webProps;
            // Any PlatformName constant not listed above is rejected.
            default:
                throw new UnsupportedPlatformException("Unsupported platform: " + platform);
        }
    }

    /**
     * Because the targets are sets, adding the same platform attribute twice leaves one entry.
     */
    public void addProp(UIElementAttribute attribute, PlatformName platform, String platformAttribute){
        switch (platform){
            case ANDROID:
                addAndroidProp(platformAttribute);
                break;
            case IOS:
             addIosProp(attribute, platformAttribute);
                break;
            case EDGE:
                 addWebProp(attribute, platformAttribute);
                break;
            case CHROME:
                addWebProp(attribute, platformAttribute);
                break;
            case SAFARI:
                addWebProp(attribute, platformAttribute);
                break;
            case FIREFOX:
                addWebProp(attribute, platformAttribute);
                break;
            default:
                throw new UnsupportedPlatformException("Unsupported platform: " + platform);
        }
    }

    private void addAndroidProp(String platformAttribute) {
        // Enum valueOf needs the exact constant name. It throws IllegalArgumentException for any
        // other string and NullPointerException for null.
        AndroidAttribute androidAttr = AndroidAttribute.valueOf(platformAttribute);
        this.androidProps.add(androidAttr);
    }

    private void addIosProp(UIElementAttribute attribute, String platformAttribute) {
        IosAttribute iosAttr = IosAttribute.valueOf(platformAttribute);
        this.iosProps.add(iosAttr);
    }

    private void addWebProp(UIElementAttribute attribute, String platformAttribute) {
        WebElementAttribute webAttr = WebElementAttribute.valueOf(platformAttribute);
        this.webProps.add(webAttr);
    }
}
