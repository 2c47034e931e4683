/*
 * Text entry steps for mobile and web. When the optional word "variable" is present, the quoted
 * value is used as a cache key and the toString() of the cached object is typed; otherwise the
 * text is typed as written. The element steps find their target by text through getElement, then
 * hand it to the platform interactor's enter.
 */
package com.prilelin.stepDefinitions;

import com.microsoft.playwright.Locator;
import com.prilelin.enumerator.Platform;
import com.prilelin.interactors.MobileAppInteractor;
import com.prilelin.interactors.WebAppInteractor;

import io.appium.java_client.MobileElement;
import io.cucumber.java.en.And;

public class EnterSteps extends BaseSteps{

    @And("^enter (variable )?\"([^\"]*)\" into \"([^\"]*)\"( with exact phrase)?$")
    public void enter(String variable, String value, String elementText, String exact) {
        if (isStepExecutable()) {
            if (variable != null) {
                value = cacheManager.get(value).toString();
            }
            if (appInteractor instanceof MobileAppInteractor) {
                MobileElement element = (MobileElement) getElement(Platform.MOBILE, elementText, exact);
                ((MobileAppInteractor) appInteractor).enter(element, value);
            } else if (appInteractor instanceof WebAppInteractor) {
                Locator element = (Locator) getElement(Platform.WEB, elementText, exact);
                // On web the locator must be visible at call time; a hidden match fails the step
                // instead of typing.
                if (element.isVisible()) {
                    ((WebAppInteractor) appInteractor).enter(element, value);
                } else {
                    throw new UnsupportedOperationException("Enter operation is not supported for hidden elements.");
                }
            }
        }
    }

    @And("^enter (variable )?\"([^\"]*)\" into the (\\d+)(st|nd|rd|th) \"([^\"]*)\"( with exact phrase)?$")
    public void enterOnNthElement(String variable, String value, int index, String ordinal, String elementText, String exact) {
        if (isStepExecutable()) {
            if (variable != null) {
                value = cacheManager.get(value).toString();
            }
            if (appInteractor instanceof MobileAppInteractor) {
                MobileElement element = null;
                element = (MobileElement) getElement(Platform.MOBILE, elementText, null, null, exact, index);
                ((MobileAppInteractor) appInteractor).enter(element, value);
            } else if (appInteractor instanceof WebAppInteractor) {
                // This step offers no tag or class filter. Web converts the ordinal to a
                // zero-based position ("2nd" becomes 1), while mobile gets the number as written.
                // "0th" matches the pattern and is rejected on web.
                Locator element = (Locator) getElement(Platform.WEB, elementText, null, null, exact, index - 1);
                if (index < 1) {
                    throw new IllegalArgumentException("Value of index parameter cannot be less than 1.");
                }
                if (element.isVisible()) {
                    ((WebAppInteractor) appInteractor).enter(element, value);
                } else {
                    throw new UnsupportedOperationException("Enter operation is not supported for hidden elements.");
                }
            }
        }
    }
    @And("^enter (variable )?\"([^\"]*)\"$")
    public void enter(String variable, String value){
        if (isStepExecutable()) {
            if (variable != null) {
                value = cacheManager.get(value).toString();
            }
            // No element is located here; the text goes straight to the common interactor's enter
            // method on either platform.
            appInteractor.enter(value);
        }
    }
}
