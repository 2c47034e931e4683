/*
 * Delegates scrolling, swiping and slider gestures to the inherited appInteractor, each only when
 * isStepExecutable() is true. The scroll and swipe steps repeat the gesture inside the interactor
 * until the given text is on screen. The optional " with exact phrase" suffix becomes a boolean
 * that chooses exact or partial text matching. The slider step first finds the element, then hands
 * it to performSlide.
 */
package com.prilelin.stepDefinitions;

import com.prilelin.interactors.AppInteractor;
import com.prilelin.interactors.MobileAppInteractor;

import io.appium.java_client.MobileElement;
import io.cucumber.java.en.And;

public class ScrollSteps extends BaseSteps {

    /**
     * exact is non-null only when the " with exact phrase" suffix is present, which selects the
     * true argument below.
     */
    @And("^scroll (up|down) until screen contains \"([^\"]*)\"( with exact phrase)?$")
    public void scrollTillElementText(String direction, String elementText, String exact)
            throws InterruptedException {

        if (isStepExecutable()) {

            if (exact != null) {

                // The step regex allows only "up" or "down", so exactly one of each pair of ifs
                // runs.
                if ("up".equals(direction)) {
                    appInteractor.scrollUp(elementText, true);
                }

                if ("down".equals(direction)) {
                    appInteractor.scrollDown(elementText, true);
                }

            } else {

                if ("up".equals(direction)) {
                    appInteractor.scrollUp(elementText, false);
                }

                if ("down".equals(direction)) {
                    appInteractor.scrollDown(elementText, false);
                }
            }
        }
    }

    @And("^swipe (left|right) until screen contains \"([^\"]*)\"( with exact phrase)?$")
    public void swipeTillElementText(String direction, String elementText, String exact) throws InterruptedException {

        if (isStepExecutable()) {

            // The same suffix-to-boolean rule as the scroll step, written as a single flag.
            boolean exactMatch = exact != null;

            // The regex admits only "left" or "right", so no other direction can reach this
            // switch.
            switch (direction) {
                case "left":
                    appInteractor.swipeLeft(elementText, exactMatch);
                    break;
                case "right":
                    appInteractor.swipeRight(elementText, exactMatch);
                    break;
            }

        }

    }

    @And("^slide the \"([^\"]*)\" slider$")
    public void performSliderAction(String contentDesc) throws InterruptedException {

        if (isStepExecutable()) {

            MobileElement element = null;

            // Looks the slider up by content description first, then by id
            try {
                // The content-desc lookup counts from 1, so DEFAULT_INDEX takes the first matching element.
                element = (MobileElement) appInteractor.getElementByExactContentDescWithOptionalIndex(contentDesc, MobileAppInteractor.DEFAULT_INDEX);
            } catch (Exception e1) {
                // Any exception from the content-description lookup leads to an id lookup with the
                // same string and index 0; an exception here propagates and fails the step.
                element = (MobileElement) appInteractor.getElementByExactIdWithOptionalIndex(contentDesc, 0);
            }

            ((AppInteractor<MobileElement>) appInteractor).performSlide(element);
        }
    }

}
