/*
 * Reads text from a screen element and stores it in cacheManager under a name given in the step.
 * Each step branches on the runtime type of the inherited appInteractor. The mobile branch reads
 * an Appium MobileElement, and the web branch reads a Playwright Locator. For any other interactor
 * type, no element is read. A later step can use the stored name to get the value back.
 */
package com.prilelin.stepDefinitions;

import com.microsoft.playwright.Locator;
import com.prilelin.enumerator.Platform;
import com.prilelin.exception.ElementNotFoundException;
import com.prilelin.exception.OperationFailedException;
import com.prilelin.interactors.MobileAppInteractor;
import com.prilelin.interactors.WebAppInteractor;

import io.appium.java_client.MobileElement;
import io.cucumber.java.en.And;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;
import org.openqa.selenium.NoSuchElementException;

public class ReadSteps extends BaseSteps {

    private static final Logger log = Logger.getLogger(ReadSteps.class);

    /**
     * The element is located by its visible text using the "with exact phrase" matching mode.
     */
    @And("^read value from \"([^\"]*)\" and save it as \"([^\"]*)\"$")
    public void grabValue(String elementText, String variableName) {

        if (isStepExecutable()) {

            if (appInteractor instanceof MobileAppInteractor) {
                try {
                    MobileElement element = (MobileElement) getElement(Platform.MOBILE, elementText,
                            "with exact phrase");

                    if (element == null) {
                        throw new OperationFailedException(
                                "Element with visible text :- " + elementText + " not found on the page");
                    }

                    // The mobile branch stores the element's visible text.
                    cacheManager.put(variableName, element.getText());

                    log.info("The cached value for the variable" + variableName + " is:- "
                            + cacheManager.get(variableName));

                }

                catch (NoSuchElementException e) {
                    // As on web, a missing element fails the step.
                    log.info("Element with visible text :- " + elementText + " not found on the page");
                    // The exception is rethrown after logging, so the step fails just as a null
                    // element would.
                    throw e;
                }

            } else if (appInteractor instanceof WebAppInteractor) {

                Locator element = (Locator) getElement(Platform.WEB, elementText, "with exact phrase");

                if (element == null) {
                    throw new OperationFailedException(
                            "Element with visible text :- " + elementText + " not found on the page");
                }

                // inputValue reads the current value of an input, textarea or select element, not
                // its visible text; Playwright throws for other element kinds.
                cacheManager.put(variableName, element.inputValue());

                log.info("The cached value for the variable" + variableName + " is:- " + cacheManager.get(variableName));

            }
        }

    }

    /**
     * When the optional ` or "..."` or ` at index N` parts are left out, id2 or index is null,
     * e.g. `with id as "login" and save it as "v"` gives both null.
     */
    @And("^read value from the element with id as \"([^\"]*)\"(?: or \"([^\"]*)\")?(?: at index (\\d+))? and save it as \"([^\"]*)\"$")
    public void grabValueUsingId(String id1, @Nullable String id2, @Nullable Integer index, String var) {

        if (isStepExecutable()) {

            if (appInteractor instanceof MobileAppInteractor) {

                try {

                    MobileElement element = null;

                    // Falls back to the second id when the first is not found
                    try {
                        // The index is passed through unchanged, including null when no index was
                        // given.
                        element = (MobileElement) appInteractor.getElementByExactIdWithOptionalIndex(id1, index);
                    } catch (NoSuchElementException e1) {
                        try {
                            element = (MobileElement) appInteractor.getElementByExactIdWithOptionalIndex(id2, index);
                        } catch (NoSuchElementException e2) {
                            // The second NoSuchElementException becomes an
                            // ElementNotFoundException naming both ids, e.g. "[login,signin]", or
                            // only "[login]" when id2 is null.
                            throw new ElementNotFoundException(
                                    "Element with either of the IDs [" + id1 + (id2 != null
                                            ? "," + id2
                                            : "") + "] not found.");
                        }
                    }

                    cacheManager.put(var, element.getText());

                } catch (Exception e) {
                    // Any exception from the mobile lookup or the read is logged with both ids and
                    // rethrown unchanged.
                    log.info("Element with id1 :- " + id1 + "or id2 :- " + id2 + " not found on the page");
                    throw e;
                }

            } else if (appInteractor instanceof WebAppInteractor) {

                // On web id2 is tried when nothing has id1.
                Locator element = (Locator) appInteractor.getElementByExactIdWithOptionalIndex(id1, index);
                // A Locator does not fail when nothing matches, so count() == 0 is the not-found
                // test, and id2 is tried only when it was given.
                if (element.count() == 0 && id2 != null) {
                    element = (Locator) appInteractor.getElementByExactIdWithOptionalIndex(id2, index);
                }

                // If the id2 lookup also finds nothing, the message still names only id1.
                if (element == null || element.count() == 0) {
                    throw new OperationFailedException(
                            "Unable to located element with id [" + id1 + "] on the page.");
                }

                // The web branch stores textContent, whereas grabValue on web stores inputValue.
                cacheManager.put(var, element.textContent());

            }

            // This runs after either branch; if the interactor was neither type, it logs whatever
            // the cache already holds for var.
            log.info("Text for Element with id1 :- " + id1 + "or id2 :- " + id2 + " is :- " + cacheManager.get(var));
        }

    }

}
