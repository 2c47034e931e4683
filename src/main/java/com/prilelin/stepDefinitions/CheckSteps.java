/*
 * Cucumber assertion steps that check screen text, button state, cached variables and cached API
 * responses. Each step runs only when isStepExecutable allows it and branches on the concrete type
 * of the shared appInteractor, using Appium elements on mobile and Playwright locators on web.
 * Results go into the inherited SoftAssert, and each step ends with assertAll so that all failed
 * checks in it are reported together. Variables and responses are read from the shared cache,
 * where earlier steps such as the API execute step store them.
 */
package com.prilelin.stepDefinitions;

import com.jayway.jsonpath.JsonPath;
import com.microsoft.playwright.Locator;
import com.prilelin.enumerator.Platform;
import com.prilelin.interactors.MobileAppInteractor;
import com.prilelin.interactors.WebAppInteractor;

import io.appium.java_client.MobileElement;
import io.cucumber.java.en.And;
import io.restassured.response.Response;

import java.util.List;

public class CheckSteps extends BaseSteps {

    /**
     * An optional minus sign, digits with or without comma groups and optional decimals, such as
     * "12", "1234", "-5" or "1,234.5".
     */
    private static final String NUMBER_PATTERN = "^-?(\\d{1,3}(,\\d{3})+|\\d+)(\\.\\d+)?$";

    public CheckSteps() {
        super();
    }

    /**
     * The first group picks the expectation, the optional variable group switches to a cache
     * lookup, and the trailing group, when present, is passed on as exact.
     */
    @And("^check that screen (contains|does not contain) (variable )?\"([^\"]*)\"( with exact phrase)?$")
    public void checkTextOnScreen(String option, String variable, String elementText, String exact) {
        if (isStepExecutable()) {
            if (variable != null) {
                // With the variable keyword the quoted text is a cache key and its cached value is
                // searched for instead; a missing key makes toString throw.
                elementText = cacheManager.get(elementText).toString();
            }

            if (appInteractor instanceof MobileAppInteractor) {
                MobileElement element = null;
                try {
                    element = (MobileElement) this.getElement(Platform.MOBILE, elementText, exact);
                } catch (RuntimeException e) {
                    softAssert.assertFalse(((MobileAppInteractor) appInteractor)
                                    .isElementDisplayed(element),
                            "Element with text" + elementText + " is displayed on screen.");
                }
                // An element that was not found counts as not displayed.
                if ("contains".equals(option)) {
                    softAssert.assertTrue(((MobileAppInteractor) appInteractor).isElementDisplayed(element),
                            "Element with text" + elementText + " is not displayed on screen.");
                } else {
                    softAssert.assertFalse(((MobileAppInteractor) appInteractor).isElementDisplayed(element),
                            "Element with text" + elementText + " is displayed on screen.");
                }
            } else if (appInteractor instanceof WebAppInteractor) {
                // Unlike the mobile branch, a lookup exception here is not caught and ends the
                // step before assertAll.
                Locator element = (Locator) this.getElement(Platform.WEB, elementText, exact);
                Boolean isPresent = element.isVisible();
                if ("contains".equals(option)) {
                    softAssert.assertTrue(isPresent, "Element with text" + elementText + " is not displayed on screen.");
                } else {
                    softAssert.assertFalse(isPresent, "Element with text" + elementText + " is displayed on screen.");
                }
            }
            // Reached after either platform branch; with any other interactor type nothing is
            // recorded and the step passes.
            softAssert.assertAll();
        }
    }

    /**
     * The step's data table arrives as a list of strings, one text per row.
     */
    @And("^check that screen (contains|does not contain) following$")
    public void checkTextListOnScreen(String option, List<String> elementTextList) {
        if (isStepExecutable()) {

            if (appInteractor instanceof MobileAppInteractor) {
                for (String elementText : elementTextList) {
                    try {
                        // List entries are always matched exactly, because any non-null exact
                        // argument requests an exact match.
                        MobileElement element = (MobileElement) this.getElement(Platform.MOBILE, elementText, "with exact phrase");
                        boolean isDisplayed = ((MobileAppInteractor) appInteractor).isElementDisplayed(element);

                        if ("contains".equals(option)) {
                            softAssert.assertTrue(isDisplayed, "Element with text '" + elementText + "' is not displayed on screen.");
                        } else if ("does not contain".equals(option)) {
                            softAssert.assertFalse(isDisplayed, "Element with text '" + elementText + "' is displayed on screen but it should not be.");
                        }
                    } catch (Exception e) {
                        // Handle cases where the element is not found, explicitly failing only if necessary
                        if ("does not contain".equals(option)) {
                            // A missing element is the expected outcome for does not contain, so a
                            // trivially true assertion is recorded; for contains, the exception
                            // message becomes a recorded failure.
                            softAssert.assertTrue(true, "Element '" + elementText + "' is not present as expected.");

                        } else {
                            softAssert.fail("Error occurred while verifying element '" + elementText + "': " + e.getMessage());

                        }
                    }
                }
            } else if (appInteractor instanceof WebAppInteractor) {
                for (String elementText : elementTextList) {
                    // A lookup exception here is not caught, so it stops the loop and skips
                    // assertAll.
                    Locator element = (Locator) this.getElement(Platform.WEB, elementText, "with exact phrase");
                    boolean isDisplayed = element.isVisible();

                    if ("contains".equals(option)) {
                        softAssert.assertTrue(isDisplayed, "Element with text '" + elementText + "' is not displayed on screen.");
                    } else if ("does not contain".equals(option)) {
                        softAssert.assertFalse(isDisplayed, "Element with text '" + elementText + "' is displayed on screen but it should not be.");
                    }
                }

            }

            softAssert.assertAll();
        }
    }

    @And("^check that button \"([^\"]*)\" is (enabled|disabled)( with exact phrase)?$")
    public void checkButtonState(String elementText, String state, String exact) {
        if (isStepExecutable()) {
            if (appInteractor instanceof MobileAppInteractor) {
                // Mobile honours the optional exact phrase group, while the web branch below
                // always matches exactly.
                MobileElement element = (MobileElement) this.getElement(Platform.MOBILE, elementText, exact);
                boolean isEnabled = element.isEnabled();

                if ("enabled".equals(state)) {
                    softAssert.assertTrue(isEnabled, "Button with text" + elementText + " is disabled on screen.");
                } else if ("disabled".equals(state)) {
                    softAssert.assertFalse(isEnabled, "Button with text" + elementText + " is enabled on screen.");
                }
            } else if (appInteractor instanceof WebAppInteractor) {
                Locator element = (Locator) this.getElement(Platform.WEB, elementText, "with exact phrase");
                boolean isEnabled = element.isEnabled();

                if ("enabled".equals(state)) {
                    softAssert.assertTrue(isEnabled, "Button with text" + elementText + " is disabled on screen.");
                } else if ("disabled".equals(state)) {
                    softAssert.assertFalse(isEnabled, "Button with text" + elementText + " is enabled on screen.");
                }
            }

            softAssert.assertAll();
        }
    }

    @And("^check that variable \"([^\"]*)\" contains either of the following with exact phrase$")
    public void checkThatVariableContainsOneOfTheListOfValuesWithExactPhrase(
            String variable,
            List<String> values) {
        if (isStepExecutable()) {
            // Trimming lets padded table cells match. The check is exact equality with the cached
            // value's string form, and a missing value is compared as the text null.
            values = values.stream().map(String::trim).toList();
            String actualValue = String.valueOf(cacheManager.get(variable));
            softAssert.assertTrue(values.contains(actualValue),
                    variable + "does not have the value as " + actualValue);
            softAssert.assertAll();

        }
    }

    @And("^check that variable \"([^\"]*)\" contains either of the following$")
    public void checkThatVariableContainsOneOfTheListOfValues(String variable, List<String> values) {
        if (isStepExecutable()) {

            values = values.stream().map(String::trim).toList();

            // Substring match: passes if the cached text contains any listed value, e.g. cached
            // "Order 123 placed" with values "pending" and "123" passes on "123".
            String _cachedValue = String.valueOf(cacheManager.get(variable));
            boolean _isMatching = false;
            for (String str : values) {
                if (_cachedValue.contains(str)) {
                    _isMatching = true;
                    break;
                }
            }
            softAssert.assertTrue(_isMatching, variable + ":" + _cachedValue + " does not have any of the given values");
            softAssert.assertAll();
        }
    }

    @And("^check that variable \"([^\"]*)\" (contains|is numerically less than|is numerically greater than|is equals to|is not equals to) \"([^\"]*)\"$")
    public void compareVariableWithValue(String variable
            , String comparisonType, String expectedValue) {
        if (isStepExecutable()) {
            try {
                String _cachedValue = String.valueOf(cacheManager.get(variable));
                log.info("Cached Value: [" + _cachedValue + "] Expected Value: [" + expectedValue + "]");
                boolean result = false;
                // The step regex admits only the five listed phrases, so default is not reached
                // through the step text.
                switch (comparisonType) {
                    case "contains":
                        // Numbers are matched as text too, so "1,234" contains "23".
                        result = _cachedValue.contains(expectedValue);
                        break;
                    case "is equals to":
                        // A cached value that looks numeric is compared as a double after its
                        // comma groups are removed, e.g. cached 1,234.0 equals expected 1234.
                        // Otherwise plain string equality is used. The expected value is parsed
                        // without removing commas, so an expected 1,234 throws and the catch below
                        // records a failure.
                        if (!_cachedValue.matches(NUMBER_PATTERN)) {
                            result = expectedValue.equals(_cachedValue);
                        } else {
                            double actualValue = Double.parseDouble(_cachedValue.replaceAll(",", ""));
                            result = actualValue == Double.parseDouble(expectedValue);
                        }
                        break;
                    case "is numerically less than":
                        // A non-numeric cached value leaves result false, so the less-than and
                        // greater-than checks fail instead of throwing; e.g. cached 9,500 becomes
                        // 9500.0, which is less than expected 10000.
                        if (_cachedValue.matches(NUMBER_PATTERN)) {
                            double actualValue = Double.parseDouble(_cachedValue.replaceAll(",", ""));
                            result = actualValue < Double.parseDouble(expectedValue);
                        }
                        break;
                    case "is numerically greater than":
                        if (_cachedValue.matches(NUMBER_PATTERN)) {
                            double actualValue = Double.parseDouble(_cachedValue.replaceAll(",", ""));
                            result = actualValue > Double.parseDouble(expectedValue);
                        }
                        break;
                    case "is not equals to":
                        // Uses the same numeric or text split as the equality case, with the
                        // result inverted.
                        if (_cachedValue.matches(NUMBER_PATTERN)) {
                            double actualValue = Double.parseDouble(_cachedValue.replaceAll(",", ""));
                            result = actualValue != Double.parseDouble(expectedValue);
                        } else {
                            result = !expectedValue.equals(_cachedValue);
                        }
                        break;
                    default:
                        break;
                }

                System.out.print("Comparision: " + result);
                String message = "Comparison failed: Cached value " + _cachedValue + " to " + comparisonType + " expected value " + expectedValue + " ❌❌❌❌";
                softAssert.assertTrue(result, message);
            } catch (Exception e) {
                // Parse errors, such as a non-numeric expected value against a numeric cached one,
                // are recorded as failures rather than thrown, so assertAll below still reports
                // them.
                softAssert.fail("Error during screen validation: " + e.getMessage() + " ❌❌❌❌");
            }
            softAssert.assertAll();
        }
    }

    @And("^check that response \"([^\"]*)\" has \"([^\"]*)\" as status code$")
    public void checkStatusCodeInHttpResponse(String variable, String status) {
        if (isStepExecutable()) {
            // If the cached value is not a Response, the step fails.
            if (cacheManager.get(variable) instanceof Response) {
                Response response = (Response) cacheManager.get(variable);
                // Compared as strings, so the expected status must match the integer as printed,
                // e.g. 200, not 200.0 or " 200".
                softAssert.assertTrue(status.equals(String.valueOf(response.getStatusCode()))
                        , response.asString() + "does not have the status code as " + status);
            } else {
                softAssert.fail(variable + " does not hold a response.");
            }
            softAssert.assertAll();
        }
    }

    @And("^check that API response \"([^\"]*)\" contains \"([^\"]*)\" at \"([^\"]*)\"$")
    public void validateJsonAttribute(String cachedVar, String expectedVal, String xpath) {
        if (isStepExecutable()) {
            // Cast without the type check used in the status step, so a missing or non-Response
            // value throws before any assertion is recorded.
            Response apiResponse = (Response) cacheManager.get(cachedVar);
            // The third capture is read as a JsonPath expression, e.g. $.data.id. The cast needs
            // the value found there to be a string, so a number or an object at that path throws
            // ClassCastException.
            String actualVal = (String) JsonPath.read(apiResponse.asString(), xpath);
            softAssert.assertTrue(expectedVal.equals(actualVal),
                    "API response does not have the " + expectedVal + "in the " + xpath);
            softAssert.assertAll();
        }

    }
}
