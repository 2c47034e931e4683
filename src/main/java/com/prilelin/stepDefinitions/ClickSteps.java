/*
 * Gherkin click and tap steps that work on both mobile and web sessions. Each step does nothing
 * unless isStepExecutable() is true. It then branches on the runtime type of the shared
 * appInteractor: mobile lookups are cast to an Appium MobileElement, web lookups to a Playwright
 * Locator, and the result goes to that interactor's own click. Lookups by text go through
 * getElement with a Platform value, while lookups by id, description or relation call
 * appInteractor directly. An interactor of neither type makes every step do nothing.
 */
package com.prilelin.stepDefinitions;

import com.microsoft.playwright.Locator;
import com.prilelin.enumerator.Platform;
import com.prilelin.exception.ElementNotFoundException;
import com.prilelin.interactors.MobileAppInteractor;
import com.prilelin.interactors.WebAppInteractor;

import io.appium.java_client.MobileElement;
import io.cucumber.java.en.And;

import javax.annotation.Nullable;

import org.openqa.selenium.NoSuchElementException;

/**
 * Step definitions for click actions in mobile/web apps
 * */

public class ClickSteps extends BaseSteps {

    /**
     * The quoted text is captured together with its quotes. Optional groups arrive as null when
     * absent, and tag and class are passed only on web, so the mobile lookup ignores them. Index 0
     * asks for the first web match. exact is non-null only when "with exact phrase" is written,
     * and it reaches getElement unchanged.
     */
    @And("^click (\"[^\"]*\")(?: inside (select|option|label|button|a|input|textarea|form|div|span|p|img|svg|iframe))?(?: with class \"([^\"]+)\")?( with exact phrase)?$")
    public void click(String elementText, String tag, String clazz, String exact) {
        if (isStepExecutable()) {
            if (appInteractor instanceof MobileAppInteractor) {
                MobileElement element = (MobileElement) getElement(Platform.MOBILE, elementText, exact);
                ((MobileAppInteractor) appInteractor).click(element);
            } else if (appInteractor instanceof WebAppInteractor) {
                Locator locator = (Locator) getElement(Platform.WEB, elementText, tag, clazz, exact, 0);
                ((WebAppInteractor) appInteractor).click(locator);
            }
        }
    }

    /**
     * The ordinal suffix is matched for grammar only and never read, so "3th" works like "3rd".
     * Mobile receives the number as written, while web converts it to a zero-based position: "2nd"
     * becomes 1.
     */
    @And("^click on the (\\d+)(st|nd|rd|th) (\"[^\"]*\")(?: inside (select|option|label|button|a|input|textarea|form|div|span|p|img|svg|iframe))?(?: with class \"([^\"]+)\")?( with exact phrase)?$")
    public void clickNthElement(int index, String ordinal, String elementText, String tag, String clazz, String exact) {
        if (isStepExecutable()) {
            if (appInteractor instanceof MobileAppInteractor) {
               MobileElement element = null;
               element = (MobileElement) getElement(Platform.MOBILE, elementText,null, null, exact, index);
               ((MobileAppInteractor) appInteractor).click(element);
            } else if (appInteractor instanceof WebAppInteractor) {
                Locator locator = null;
                locator = (Locator) getElement(Platform.WEB, elementText, tag, clazz, exact, index - 1);
                // Zero passes the \d+ pattern, so "0th" reaches this check and is rejected before
                // any click.
                if (index < 1) {
                    throw new IllegalArgumentException("Value of index parameter cannot be less than 1.");
                }
                ((WebAppInteractor) appInteractor).click(locator);
            }
        }
    }


    /**
     * Two shapes share this step. With "of the element with text", the anchor element is found by
     * its text. With "of the element in focus", or with no clause at all, elementText is null and
     * the interactor picks the anchor itself. The ordinal is passed on together with the number
     * and the relation.
     */
    @And("^click on the (\\d+)(st|nd|rd|th) (previous-sibling|next-sibling|child|parent)(?: of the element with text \"([^\"]*)\"( with exact phrase)?| of the element in focus)?$")
    public void clickRelativeToElement(int index, String ordinal, String relationType, String elementText, String exact) {
        if(isStepExecutable()) {
            if (elementText != null) {
                if (appInteractor instanceof MobileAppInteractor) {
                    MobileElement element = null;
                    // The optional exact phrase group only decides this boolean flag; its text is
                    // never used.
                    if (exact != null) {
                        element = (MobileElement) appInteractor.getRelativeElement(index, ordinal, relationType, elementText, true);
                    } else {
                        element = (MobileElement) appInteractor.getRelativeElement(index, ordinal, relationType, elementText, false);
                    }
                    ((MobileAppInteractor) appInteractor).click(element);
                } else if (appInteractor instanceof WebAppInteractor) {
                    Locator element = null;
                    if (exact != null) {
                        element = (Locator) appInteractor.getRelativeElement(index, ordinal, relationType, elementText, true);
                    } else {
                        element = (Locator) appInteractor.getRelativeElement(index, ordinal, relationType, elementText, false);
                    }
                    ((WebAppInteractor) appInteractor).click(element);
                }
            } else {
                if (appInteractor instanceof MobileAppInteractor) {
                    MobileElement element = null;
                    element = (MobileElement) appInteractor.getRelativeElement(index, ordinal, relationType);
                    ((MobileAppInteractor) appInteractor).click(element);
                } else if (appInteractor instanceof WebAppInteractor) {
                    Locator element = null;
                    element = (Locator) appInteractor.getRelativeElement(index, ordinal, relationType);
                    ((WebAppInteractor) appInteractor).click(element);
                }
            }
        }
    }


    /**
     * The second id is used only when the first misses. index is null when "at index" is omitted,
     * and the interactor receives it unchanged.
     */
    @And("^click on the element with id as \"([^\"]*)\"(?: or \"([^\"]*)\")?(?: at index (\\d+))?$")
    public void clickOnElementWithIdFallbackAndOptionalIndex(String id1, @Nullable String id2, @Nullable Integer index){
        if (isStepExecutable()){
            if (appInteractor instanceof MobileAppInteractor) {
                MobileElement element = null;
                // On mobile a miss surfaces as Selenium's NoSuchElementException, so the fallback
                // is driven by the exception. A second miss is rethrown as
                // ElementNotFoundException naming both ids, e.g. "[login,signin]".
                try{
                    element = (MobileElement) appInteractor.getElementByExactIdWithOptionalIndex(id1, index);
                }catch (NoSuchElementException ne1){
                    try{
                        element = (MobileElement) appInteractor.getElementByExactIdWithOptionalIndex(id2, index);
                    }catch (NoSuchElementException ne2){
                        throw new ElementNotFoundException("Element with either of the IDs [" + id1 + (id2 != null ? "," + id2 : "") + "] not found.");
                    }
                }
                ((MobileAppInteractor) appInteractor).click(element);
            } else if (appInteractor instanceof WebAppInteractor) {
                // On web id2 is tried when nothing has id1.
                Locator element = (Locator) appInteractor.getElementByExactIdWithOptionalIndex(id1, index);
                // Locators are lazy, so count() is what reveals that nothing matched id1. Whatever
                // the second lookup returns is clicked without another check.
                if (element.count() == 0 && id2 != null) {
                    element = (Locator) appInteractor.getElementByExactIdWithOptionalIndex(id2, index);
                }
                ((WebAppInteractor) appInteractor).click(element);
            }
        }
    }

    @And("^click on the element contains desc as \"([^\"]*)\"(?: at index (\\d+))?$")
    public void clickOnElementWithContentDescOptionalIndex(String contentDesc,@Nullable Integer index){
        if (isStepExecutable()){
            if (appInteractor instanceof MobileAppInteractor) {
                // The lookup, including the optional index, is left entirely to the interactor;
                // this step only casts the result for the platform and clicks it.
                MobileElement element = (MobileElement) appInteractor.getElementByDescWithFallbackAndOptionalIndex(contentDesc,index);
                ((MobileAppInteractor) appInteractor).click(element);
            } else if (appInteractor instanceof WebAppInteractor) {
                Locator locator = (Locator) appInteractor.getElementByDescWithFallbackAndOptionalIndex(contentDesc,index);
                ((WebAppInteractor) appInteractor).click(locator);
            }
        }
    }

    /**
     * Taps a point offset from the top-left corner of the element found by text, as reported by
     * getRect. Offsets are digits only, so the point is never left of or above that corner.
     * Example: a rect at (100, 200) with "offset x 30 and y 10" taps (130, 210); without the y
     * clause it taps (130, 200).
     */
    @And("^tap near \"([^\"]*)\" with offset x (\\d+)(?: and y (\\d+))?( with exact phrase)?$")
    public void tapNear(String elementText, int offsetX, String offsetYStr, String exact) {
        if (isStepExecutable()) {
            if (appInteractor instanceof MobileAppInteractor) {
                MobileElement element = (MobileElement) getElement(Platform.MOBILE, elementText, exact);

                int textX = element.getRect().getX();
                int textY = element.getRect().getY();

                int tapY = (offsetYStr != null) ? (textY + Integer.parseInt(offsetYStr)) : textY; // If offsetY is provided, use textY + offsetY, else use textY
                int tapX = textX + offsetX;
                appInteractor.tap(tapX, tapY);
            } else if (appInteractor instanceof WebAppInteractor) {
                appInteractor.tap(0, 0);
            }
        }
    }
}
