/*
 * Drives a browser page through Playwright to carry out the generic app-interaction contract for
 * web targets. initializeDriver must run first: it builds the driver manager from the platform
 * held in the shared CacheManager and stores the Page that the page-based methods then read
 * through webPage. Element lookups turn text, tag, class, id or aria-label into XPath, CSS or
 * Playwright text selectors and return lazy Locators, which click, enter, scroll and wait methods
 * then act on. Gestures with no browser equivalent, such as tap, slide and restore, throw
 * UnsupportedOperationException, while swipes fall back to scrolling the matching text into view.
 */
package com.prilelin.interactors;

import com.microsoft.playwright.Locator;
import com.microsoft.playwright.Page;
import com.prilelin.cache.CacheManager;
import com.prilelin.enumerator.CachedVariable;
import com.prilelin.enumerator.PlatformName;
import com.prilelin.exception.NotImplementedException;
import com.prilelin.exception.OperationFailedException;

import java.util.Map;

public class WebAppInteractor implements AppInteractor<Locator> {
    /**
     * Set by initializeDriver only when the manager produced a driver, so callers must initialize
     * before any page-based method.
     */
    private Page webPage = null;

    /**
     * Kept so closeDriver can quit the browser; replaced on each initializeDriver call.
     */
    private WebAppDriverManager webAppDriverManager = null;

    @Override
    public WebAppDriverManager initializeDriver(String url, Map<String, Object> capabilities)
        throws Exception {
        log.info("Capabilities passed by client:" + capabilities);

        // The platform is read from the shared cache rather than passed in, so it has to be cached
        // under PLATFORM_NAME before this call, and the cast expects a PlatformName stored there.
        PlatformName testPlatform =
            (PlatformName) CacheManager.getInstance().get(CachedVariable.PLATFORM_NAME.toString());
        // Initialize a new WebAppDriverManager with the current test platform and desired
        // capabilities
        webAppDriverManager = new WebAppDriverManager(url, testPlatform, desiredCapabilities);

        // The page is taken only when a driver exists; otherwise webPage keeps its earlier value.
        if (webAppDriverManager.getDriver() != null) {
            webPage = webAppDriverManager.getPage();
        }

        return webAppDriverManager;
    }

    @Override
    public Object getDesiredProperty(String propertyName) {
        throw new NotImplementedException("This method is not implemented for web interfaces.");
    }

    @Override
    public void closeDriver() {
        // Guards against closing before any initializeDriver call; the manager reference itself is
        // kept after quitting.
        if (webAppDriverManager != null) {
            webAppDriverManager.quitDriver();
        }
    }

    @Override
    public void appRelaunch() throws InterruptedException {
        // A web app has no separate relaunch, so reloading the current page is used as one.
        webPage.reload();
    }

    @Override
    public void goBack() {
        webPage.goBack();
    }

    @Override
    public void restoreApp() throws UnsupportedOperationException {
        throw new UnsupportedOperationException(
            "Restore operation is not supported for the web platforms.");
    }

    @Override
    public boolean isElementDisplayed(Locator element) {
        // isVisible checks at call time and does not wait, so an element still loading reports
        // false.
        return element.isVisible();
    }

    @Override
    public void tap(int x, int y) {
        throw new UnsupportedOperationException("Tap function is not supported for web.");
    }

    @Override
    public Locator getElementByVisibleText(String elementText, boolean exactMatch) {
        // Delegates with index 0 and no tag or class, so the first match of a text-only XPath is
        // returned.
        return getElementByVisibleText(elementText, exactMatch, 0, null, null);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Locator getElementByVisibleText(String elementText, boolean exactMatch, int index,
                                           String tag, String clazz) {
        Locator element = null;
        log.info(
            "Searching for element: [" + elementText + "] at index [" + index + "] with exact match"
                + " as [" + exactMatch + "] inside tag [" + tag + "] and class [" + clazz + "]");

        // Strip surrounding quotes from the text and class
        elementText = elementText.replaceAll("^\"|\"$", "").trim();
        // Class is optional; null skips stripping and, like an empty string, drops the class
        // condition from every XPath below. Stripping runs before trim, so input "Save" becomes
        // Save while quotes with spaces outside them stay.
        if (clazz != null) {
            clazz = clazz.replaceAll("^\"|\"$", "").trim();
        }

        // Each branch fills this; for example text Submit, exact true, tag button and class
        // primary fall to the generic tag case and yield //button[text()='Submit' and
        // contains(@class,'primary')].
        String xpathExpression = null;

        // text() looks at the element's own text nodes, not text inside its children, and in XPath
        // 1.0 contains(text(),...) reads only the first of them.
        if (tag == null) {
            // If element tag is not specified, search for any tag with the given text
            if (exactMatch) {
                xpathExpression = (clazz != null && !clazz.isEmpty()) ? String.format(
                    "//*[text()='%s' and contains(@class,'%s')]", elementText, clazz) :
                    String.format("//*[text()='%s']", elementText);
            } else {
                xpathExpression = (clazz != null && !clazz.isEmpty()) ? String.format(
                    "//*[contains(text(),'%s') and contains(@class,'%s')]", elementText, clazz) :
                    String.format("//*[contains(text(),'%s')]", elementText);
            }
        } else {
            // If an element tag is specified, search for elements with the given tag and text
            if ("input".equalsIgnoreCase(tag) || "textarea".equalsIgnoreCase(tag)) {
                // For <input> and <textarea> elements, match against 'value', 'placeholder',
                // 'aria-label', 'name'
                if (exactMatch) {
                    // Input fields have no text content for typed values, so the label-like
                    // attributes are compared instead; the same text fills all four attribute
                    // slots.
                    xpathExpression = (clazz != null && !clazz.isEmpty()) ? String.format(
                        "//%s[(@value='%s' or @placeholder='%s' or @aria-label='%s' or @name='%s') "
                            + "and contains(@class,'%s')]", tag, elementText, elementText,
                        elementText, elementText, clazz) :
                        String.format("//%s[@value='%s' or @placeholder='%s' or @aria-label='%s' or"
                            + " @name='%s']", tag, elementText, elementText, elementText,
                            elementText);
                } else {
                    // Partial match applies contains() to each attribute, so Email matches a
                    // placeholder of Email address.
                    xpathExpression = (clazz != null && !clazz.isEmpty()) ? String.format(
                        "//%s[(contains(@value,'%s') or contains(@placeholder,'%s') or"
                            + " contains(@aria-label,'%s') or contains(@name,'%s'))" +
                            " and contains(@class,'%s')]", tag, elementText, elementText,
                        elementText, elementText, clazz) : String.format(
                        "//%s[contains(@value,'%s') or contains(@placeholder,'%s') or"
                            + " contains(@aria-label,'%s') or contains(@name,'%s')]", tag,
                        elementText, elementText, elementText, elementText);
                }
            } else if ("select".equalsIgnoreCase(tag) || "option".equalsIgnoreCase(tag)) {
                // The given tag is not used here: the union (|) searches select and option
                // elements together whichever of the two was named.
                if (exactMatch) {
                    // With a class, both the select side and the option side need it; select
                    // matches by name, own text or aria-label, option only by text.
                    xpathExpression = (clazz != null && !clazz.isEmpty()) ? String.format(
                        "//select[contains(@class,'%s') and (@name='%s' or text()='%s' or "
                            + "@aria-label='%s')] | //option[contains(@class,'%s') and text()='%s']",
                        clazz, elementText, elementText, elementText, clazz, elementText) :
                        String.format("//select[@name='%s' or text()='%s' or @aria-label='%s'] | "
                                + "//option[text()='%s']", elementText, elementText, elementText,
                            elementText);
                } else {
                    xpathExpression = (clazz != null && !clazz.isEmpty()) ? String.format(
                        "//select[(contains(@name,'%s') or contains(text(),'%s') or"
                            + " contains(@aria-label,'%s')) and contains(@class,'%s')] |"
                            + " //option[contains(text(),'%s') and contains(@class,'%s')]",
                        elementText, elementText, elementText, clazz, elementText, clazz) :
                        String.format("//select[contains(@name,'%s') or contains(text(),'%s') or "
                            + "contains(@aria-label,'%s')] | //option[contains(text(),'%s')]",
                            elementText, elementText, elementText, elementText);
                }
            } else if ("img".equalsIgnoreCase(tag)) {
                // For <img> elements, match against 'alt' attribute
                xpathExpression = (clazz != null && !clazz.isEmpty()) ? String.format(
                    "//img[@alt='%s' and contains(@class,'%s')]", elementText, clazz) :
                    String.format("//img[@alt='%s']", elementText);
            } else if ("svg".equalsIgnoreCase(tag)) {
                // For <svg> elements, match against 'title' attribute
                xpathExpression = (clazz != null && !clazz.isEmpty()) ? String.format(
                    "//svg[@title='%s' and contains(@class,'%s')]", elementText, clazz) :
                    String.format("//svg[@title='%s']", elementText);
            } else if ("iframe".equalsIgnoreCase(tag)) {
                // For <iframe> elements, match against 'src' or 'title' attribute
                xpathExpression = (clazz != null && !clazz.isEmpty()) ? String.format(
                    "//iframe[(@title='%s' or @src='%s') and contains(@class,'%s')]", elementText,
                    elementText, clazz) :
                    String.format("//iframe[@title='%s' or @src='%s']", elementText, elementText);
            } else {
                // Any other tag uses its own text as the tagless case does; the img, svg and
                // iframe branches above ignore exactMatch and always compare attributes for
                // equality.
                if (exactMatch) {
                    xpathExpression = (clazz != null && !clazz.isEmpty()) ? String.format(
                        "//%s[text()='%s' and contains(@class,'%s')]", tag, elementText, clazz) :
                        String.format("//%s[text()='%s']", tag, elementText);
                } else {
                    xpathExpression = (clazz != null && !clazz.isEmpty()) ? String.format(
                        "//%s[contains(text(),'%s') and contains(@class,'%s')]", tag, elementText,
                        clazz) : String.format("//%s[contains(text(),'%s')]", tag, elementText);
                }
            }
        }

        // nth is zero-based, so index 2 picks the third match in document order; the Locator is
        // lazy and resolves only when used.
        element = webPage.locator("xpath=" + xpathExpression).nth(index);
        // count() on the nth locator is 0 or 1, so the log reports whether that one position
        // exists, and nothing waits for it to appear.
        log.info("Element [" + element + "] found: " + (element.count() > 0 ? "Yes" : "No"));
        return element;
    }

    @Override
    public Locator getElementByExactContentDescWithOptionalIndex(String contentDesc, Integer index) {
        return null;
    }

    @Override
    public Locator getRelativeElement(int index, String ordinal, String relationType) {
        log.info("Searching for the " + index + ordinal + " " + relationType
            + " of element in focus");
        // :focus picks whichever element currently holds focus; waitFor blocks until it is visible
        // or throws on Playwright's default timeout.
        Locator referenceElement = webPage.locator(":focus");
        log.info("Element in focus: " + referenceElement);
        referenceElement.waitFor();

        // The focused element is the anchor for the XPath axis the private helper builds.
        Locator targetElement = getRelativeElement(relationType, index, referenceElement);

        log.info("Clicking the element: " + targetElement);
        // Waiting on the target makes a bad index or relation fail here with a timeout rather than
        // on later use.
        targetElement.waitFor();

        // Scroll the element into view if it is not in the view
        targetElement.scrollIntoViewIfNeeded();

        return targetElement;
    }

    @Override
    public Locator getRelativeElement(int index, String ordinal, String relationType,
                                      String elementText, boolean isExact) {
        log.info(
            "Searching for the " + index + ordinal + " " + relationType + " of element with text:"
                + " '" + elementText + "'  with exact match as [" + isExact + "]");

        Locator referenceElement;

        if (isExact) {
            // The quoted text matches the whole text, case included. first() keeps the lookup to a
            // single element when several match the text.
            referenceElement = webPage.locator("text=\"" + elementText + "\"").first();
        } else {
            // Non-exact text is placed in a regex selector, so characters such as . or ( in it act
            // as regex syntax.
            referenceElement = webPage.locator("text=/" + elementText + "/").first();
        }
        // Waits for the first match to become visible before deriving relatives from it.
        referenceElement.waitFor();

        Locator targetElement = getRelativeElement(relationType, index, referenceElement);

        targetElement.waitFor();

        // Scroll the element into view if it is not in the view
        targetElement.scrollIntoViewIfNeeded();

        return targetElement;
    }

    private Locator getRelativeElement(String relationType, int index, Locator referenceElement) {
        Locator targetElement = null;

        // Relation names match case-insensitively. XPath positions start at 1 and count outward
        // from the reference, so next-sibling with index 1 is the nearest following sibling and
        // parent with index 2 is the grandparent; index 0 matches nothing.
        switch (relationType.toLowerCase()) {
        case "next-sibling":
            targetElement = referenceElement.locator("xpath=following-sibling::*[" + index + "]");
            break;
        case "previous-sibling":
            targetElement = referenceElement.locator("xpath=preceding-sibling::*[" + index + "]");
            break;
        case "child":
            targetElement = referenceElement.locator("xpath=child::*[" + index + "]");
            break;
        case "parent":
            targetElement = referenceElement.locator("xpath=ancestor::*[" + index + "]");
            break;
        default:
            // Unknown names fail at once instead of returning a null Locator.
            throw new IllegalArgumentException("Invalid relation type: " + relationType);
        }

        return targetElement;
    }

    @Override
    public Locator getElementByDescWithFallbackAndOptionalIndex(String contentDesc, Integer index) {
        log.info("Searching for the element contains description: [" + contentDesc + "] at index ["
            + index + "]");
        // Null and 0 both lead to the first element whose aria-label equals the text exactly; any
        // other value picks that zero-based position.
        if (index != null && index != 0) {
            return webPage.locator("[aria-label='" + contentDesc + "'] >> nth=" + index);
        }
        return webPage.locator("[aria-label='" + contentDesc + "'] >> nth=0");
    }

    @Override
    public Locator getElementByExactIdWithOptionalIndex(String id, Integer index) {
        log.info("Searching for the element with id: [" + id + "] at index [" + index + "]");
        // A null index means the first match.
        if (index == null) {
            index = 0;
        }
        Locator element;
        element = webPage.locator("#" + id + " >> nth=" + index);
        // count() checks at call time without waiting. The data-id fallback matches every element
        // with that attribute and does not apply the index.
        if (element == null || element.count() == 0) {
            // If element is not found with ID, then try with the data-id attribute
            element = webPage.locator("[data-id='" + id + "']");
        }
        return element;
    }

    @Override
    public void click(Locator element) {
        element.click();
    }

    @Override
    public void click(Locator element, int timeOutInSec) {

    }

    @Override
    public void enter(Locator element, String value) {
        try {
            // fill replaces the field's current value after Playwright waits for the element to be
            // editable.
            element.fill(value);
        } catch (Exception e) {
            // Any Playwright failure is rethrown as UnsupportedOperationException with the same
            // message, so callers see one exception type.
            throw new UnsupportedOperationException(e.getMessage(), e.getCause());
        }
    }

    @Override
    public void enter(Locator element, String value, int timeOutInSec) {

    }

    @Override
    public void enter(String value) {
        try {
            // Only the tag name is fetched, to learn whether the document reports an active
            // element; the fill itself goes through the :focus locator.
            String focusedElementSelector =
                (String) webPage.evaluate("document.activeElement ? "
                    + "document.activeElement.tagName : null");

            // Check if focused element is found
            if (focusedElementSelector != null) {
                // :focus targets the one element that has focus, not every element of its tag.
                Locator focusedElement = webPage.locator(":focus");
                focusedElement.fill(value);
            } else {
                // Thrown inside the try, so it is caught below and rewrapped as
                // UnsupportedOperationException.
                throw new OperationFailedException("Failed to perform operation, unable to find the"
                    + " element in focus.");
            }
        } catch (Exception e) {
            throw new UnsupportedOperationException(e.getMessage(), e.getCause());
        }
    }

    @Override
    public void scrollUp(String elementText, boolean exact) throws InterruptedException {
        // Scroll direction is not used: scrollUp and scrollDown both locate the first element with
        // the text and let the browser scroll however far is needed to show it.
        Locator targetElement = scroll(elementText, exact);
        targetElement.scrollIntoViewIfNeeded();
    }

    @Override
    public void scrollDown(String elementText, boolean exact) throws InterruptedException {
        Locator targetElement = scroll(elementText, exact);
        targetElement.scrollIntoViewIfNeeded();
    }

    /**
     * Returns the zero-index match with no tag or class filter.
     */
    private Locator scroll(String elementText, boolean exact) {
        return getElementByVisibleText(elementText, exact); // Search by visible text
    }

    @Override
    public void swipeLeft(String elementText, boolean exact) throws InterruptedException {
        // Horizontal swipes map to the same scroll-into-view; exact is ignored, and the unquoted
        // text selector matches part of the text case-insensitively, taking the first hit.
        Locator targetElement = webPage.locator("text=" + elementText + " >> nth=0");
        // Scroll the target element into view
        targetElement.scrollIntoViewIfNeeded();
    }

    @Override
    public void swipeRight(String elementText, boolean exact) throws InterruptedException {
        Locator targetElement = webPage.locator("text=" + elementText + " >> nth=0");
        targetElement.scrollIntoViewIfNeeded();
    }

    @Override
    public void performSlide(Locator element) {
        throw new UnsupportedOperationException("Slide option is not supported for web platforms.");
    }

    @Override
    public void waitFor(int sec) throws InterruptedException {
        // Converts seconds to milliseconds, so 3 waits 3000 ms regardless of page state.
        webPage.waitForTimeout(sec * 1000);
    }

    @Override
    public void waitForText(String elementText, boolean exact) {
        String selector = "";

        // Decide whether to wait based on an exact match
        if (exact) {
            // Quoted text selects elements whose whole text matches exactly; the unquoted form
            // below matches a case-insensitive substring.
            selector = "text=\"" + elementText + "\"";
        } else {
            selector = "text=" + elementText;
        }

        // Set a maximum number of retries
        int maxRetries = 30;

        // With 30 tries and a 2-second sleep after each miss, the wait lasts about 60 seconds;
        // isVisible answers at once rather than waiting.
        for (int i = 0; i < maxRetries; i++) {
            try {
                // Check if the element is visible every 2 seconds
                Locator locator = webPage.locator(selector);
                if (locator.isVisible()) {
                    log.info("Element found: " + elementText);
                    return;  // Exit the method once the element is found
                }
            } catch (Exception e) {
                // A lookup error before the last try is swallowed so polling goes on; on the last
                // try it ends the wait with OperationFailedException.
                if (i == maxRetries - 1) {  // If it's the last attempt
                    throw new OperationFailedException("Element with text '" + elementText + "'"
                        + " is not found or visible.");
                }
            }

            // Sleep for 2 seconds before retrying
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // If sleep is interrupted, print it and keep the interrupt, so the retries that
                // follow end at once
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }

            // Log the retry attempt
            log.info("Waiting for element with text: " + elementText + " to be visible");
        }
        // Reached when every try found the element hidden or absent without an exception.
        throw new OperationFailedException("Element with text '" + elementText + "' is not found or visible.");
    }

}
