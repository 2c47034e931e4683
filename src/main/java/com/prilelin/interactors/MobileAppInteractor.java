/*
 * Drives one Appium session for Android or iOS tests. It builds the driver from a capability map,
 * finds elements by id, content description, visible text or a position in the parsed page source,
 * and performs taps, typing, scrolls, swipes and app lifecycle calls on them. initializeDriver
 * must run first, because it sets driver and platformName and nearly every other method reads
 * both. The platform name picks the locator and the gesture path: UiAutomator, key events and
 * pointer sequences on Android, and mobile:scroll or mobile:swipe scripts and label or value
 * XPaths on iOS. Page-source lookups run getNode, traverseAndFind, generateXPath and then
 * findElement, and count matches in the static nodeFoundIndex.
 */
package com.prilelin.interactors;

import com.prilelin.enumerator.AndroidAttribute;
import com.prilelin.enumerator.PlatformName;
import com.prilelin.exception.ElementNotFoundException;
import com.prilelin.exception.UnsupportedPlatformException;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.FindsByAndroidUIAutomator;
import io.appium.java_client.MobileBy;
import io.appium.java_client.MobileElement;
import io.appium.java_client.TouchAction;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.android.nativekey.AndroidKey;
import io.appium.java_client.android.nativekey.KeyEvent;
import io.appium.java_client.touch.WaitOptions;
import io.appium.java_client.touch.offset.PointOption;

import java.text.MessageFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;
import org.openqa.selenium.By;
import org.openqa.selenium.Dimension;
import org.openqa.selenium.StaleElementReferenceException;
import org.openqa.selenium.TimeoutException;
import org.openqa.selenium.WebDriverException;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.PointerInput;
import org.openqa.selenium.interactions.Sequence;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.FluentWait;
import org.openqa.selenium.support.ui.WebDriverWait;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Each instance holds its own driver and platform, but the lookups based on page source share the
 * static match counter declared below.
 */
public class MobileAppInteractor implements AppInteractor<MobileElement> {

	private static final Logger log = Logger.getLogger(MobileAppInteractor.class);
	/**
	 * Stays null until initializeDriver gets a non-null driver from the manager, and every
	 * interaction method dereferences it.
	 */
	private AppiumDriver<MobileElement> driver = null;
	private MobileAppDriverManager mobileAppDriverManager = null;
	/**
	 * Compared case-insensitively against "android" and "ios". When the capability is absent,
	 * String.valueOf turns it into the text "null", so most methods take their else branch, which
	 * is usually the Android path.
	 */
	String platformName = null;
	/**
	 * A 1-based position: getElementByText and getElementByExactContentDescWithOptionalIndex turn
	 * it into list slot 0.
	 */
	public static final int DEFAULT_INDEX = 1;
	/**
	 * Fixed pause in milliseconds, used between empty passes of waitForText and before getXpath
	 * builds a pattern.
	 */
	private static final long DEFAULT_WAIT_MILLIS = 2000;
	/**
	 * Shared by all instances and all threads. It counts matches in document order during one
	 * traversal, and is set back to 0 before each traversal and whenever a node is returned.
	 */
	static int nodeFoundIndex = 0;
	@Override
	public MobileAppDriverManager initializeDriver(String url, Map<String, Object> capabilities) throws Exception {
		
		// The capability map goes through retrieveCapabilities before the manager is built from
		// the desiredCapabilities field.
		retrieveCapabilities(capabilities);
		this.platformName = String.valueOf(capabilities.get("platformName"));
		// Only "android" or "ios", in any letter case, map to a PlatformName; any other value
		// passes null to the manager.
		PlatformName testPlatform = "android".equalsIgnoreCase(platformName) ? PlatformName.ANDROID
				: "ios".equalsIgnoreCase(platformName) ? PlatformName.IOS : null;

		this.mobileAppDriverManager = new MobileAppDriverManager(url, testPlatform, desiredCapabilities);
		// A null driver from the manager leaves the field unchanged, which is null on a fresh
		// instance, so later calls fail on dereference.
		if (this.mobileAppDriverManager.getDriver() != null)
			this.driver = mobileAppDriverManager.getDriver();
		return this.mobileAppDriverManager;

	}

	@Override
    public void performSlide(MobileElement element) {
        if (element != null) {
            // The press point is the element's top-left location, not its centre.
            int startX = element.getLocation().getX();
            int startY = element.getLocation().getY();
            // The drag stays on the start row and runs to the window width. Example: an element at
            // (40, 600) in a window 1080 wide is dragged from (40, 600) to (1080, 600).
            int endX = driver.manage().window().getSize().getWidth(); // Slide to the maximum X-coordinate (right edge)

            System.out.println("int endX: " + endX);

            new TouchAction(driver)
                    .press(PointOption.point(startX, startY))
                    .waitAction(WaitOptions.waitOptions(Duration.ofSeconds(1))) // Wait for 1 second before moving
                    .moveTo(PointOption.point(endX, startY))
                    .waitAction(WaitOptions.waitOptions(Duration.ofSeconds(3))) // Wait for 3 seconds after moving
                    .release()
                    .perform();
        }
    }
	
	/**
	 * The catch repeats the very same lookup once, so the element gets a second chance to appear;
	 * a second failure is not caught and reaches the caller.
	 */
	@Override
	public MobileElement getElementByDescWithFallbackAndOptionalIndex(String contentDesc, @Nullable Integer index) {
		try {
		    // Search the elements using the content description
		    return getElementByExactContentDescWithOptionalIndex(contentDesc,index);
		
		} catch (Exception e1) {
		    // If not found, log message and search again
		    log.info("Element with content-desc '" + contentDesc + "' not found at index " + index);
		    return getElementByExactContentDescWithOptionalIndex(contentDesc,index);
		}
	}
	
	@Override
	public MobileElement getElementByExactIdWithOptionalIndex(String id, @Nullable Integer index) {
	    List<MobileElement> elements;
	    log.info("Searching for element with ID ["+id+"]  at index ["+index+"]");
	    // Search the elements using the appropriate locator based on the platform
	    if (platformName.equalsIgnoreCase("ios")) {
	        // iOS ids are matched as accessibility ids and Android ids as resource ids, so the
	        // same id string can hit different attributes on each platform.
	        elements = driver.findElements(MobileBy.AccessibilityId(id));
	    } else if (platformName.equalsIgnoreCase("android")) {
	        elements = driver.findElements(By.id(id));
	    } else {
	        throw new UnsupportedPlatformException("Unsupported platform: " + platformName);
	    }
	    
	    // If index is not null and the list size is greater than the index, return the indexed element
	    if (index != null && elements.size() > index) {
	        return elements.get(index);
	    }
	    
	    // If the list size is 1 or index is null, return the first element
	    if (!elements.isEmpty() && (elements.size() == 1 || index == null)) {
	        return elements.get(0);
	    }

	    // If no element is found, throw Selenium's NoSuchElementException, which the steps catch
	    throw new ElementNotFoundException("Element with ID '" + id + "' not found at index " + index);
	}


	@Override
	public MobileElement getElementByExactContentDescWithOptionalIndex(String contentDesc, @Nullable Integer index) {
		// iOS matches the label attribute and Android the content-desc attribute. Both use one
		// XPath with contentDesc placed inside double quotes.
		List<MobileElement> elements;
		// Search the elements using the appropriate locator based on the platform
		if (platformName.equalsIgnoreCase("ios")) {
			String iOSXpath = "//*[@label = \""+ contentDesc + "\"]";
			elements = driver.findElementsByXPath(iOSXpath);

		} else if (platformName.equalsIgnoreCase("android")) {
			String androidXpath = "//*[@content-desc = \"" + contentDesc + "\"]";
			elements = driver.findElementsByXPath(androidXpath);

		} else {
			// The other lookups throw UnsupportedPlatformException for an unknown platform; this
			// one throws a plain RuntimeException.
			throw new RuntimeException("Unsupported platform: " + platformName);
		}

		/*
		 * The 'index' parameter is 1-based: index 1 returns the first element, while
		 * the get(int index) method of the List interface is 0-based.
		 * 
		 * This approach returns the element at the specified index if found and throws
		 * an exception if the index is out of bounds or the list is empty.
		 */

		if (index == null) {

			// A null index means the first match; with no matches,
			// java.util.NoSuchElementException is thrown.
			if (elements.size() >= DEFAULT_INDEX) {
				return elements.get(DEFAULT_INDEX - 1);
			} else {
				throw new NoSuchElementException(
						"Element with content-desc '" + contentDesc + "' not found at index " + index);
			}
		} else {
			// Example: index 2 with three matches returns get(1). Index 0, or index 4 with three
			// matches, throws NoSuchElementException.
			if (index > 0 && elements.size() >= index) {
				return elements.get(index - 1);
			} else {
				throw new NoSuchElementException(
						"Element with content-desc '" + contentDesc + "' not found at index " + index);
			}
		}
	}

	@Override
	public boolean isElementDisplayed(MobileElement element) {
		try {
			if (element.isDisplayed()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public void click(MobileElement element) {
		// A hidden element is skipped silently, with no error. An exception from isDisplayed
		// itself reaches the caller.
		if (element.isDisplayed()) {
			element.click();
		}
	}
	@Override
	public void click(MobileElement element,int timeOutInSec) {
		// waitUntilVisible throws RuntimeException on timeout, so the click is reached only once
		// the element has shown.
		waitUntilVisible(element,timeOutInSec);
		click(element);		
	}
	@Override
	public void tap(int x, int y) {
		// x and y are screen coordinates handed straight to a single tap gesture.
		@SuppressWarnings("rawtypes")
		TouchAction<?> action = new TouchAction(driver);
		action.tap(PointOption.point(x, y)).perform();
	}

	@Override
	public void enter(MobileElement element, String value) {
		// Nothing happens when the element is hidden. clear runs before sendKeys so the value
		// replaces the old text, and iOS then dismisses the keyboard through hideKeyboard.
		if (element.isDisplayed()) {
			 try {
                 element.clear();
                 element.sendKeys(value);
                 if (platformName.equalsIgnoreCase("ios")) 
                     hideKeyboard();
                 
			 }
             catch (org.openqa.selenium.NoSuchElementException  noSuchElementException) {
                 // Only Selenium's NoSuchElementException gets here. iOS scrolls down once, while
                 // Android runs up to two pointer scrolls; the retry types without clearing, and a
                 // second failure is not caught.
                 if (platformName.equalsIgnoreCase("ios"))
                	 userScrolls("down");
                 else
				     scrollDownUntilElementIsVisible(element, 2);   
                 element.sendKeys(value);
                 if (platformName.equalsIgnoreCase("ios"))
                     hideKeyboard();
			 }
        }
 	}
	/**
	 * Waits for visibility first and, unlike the two-argument version, does not clear the field
	 * before typing.
	 */
	@Override
	public void enter(MobileElement element, String value,int timeOutInSec) {
		waitUntilVisible(element, timeOutInSec);
		if (element.isDisplayed()) {
			 try {
                 element.sendKeys(value);
                 if (platformName.equalsIgnoreCase("ios"))
                     hideKeyboard();
			 }
             catch (org.openqa.selenium.NoSuchElementException noSuchElementException) {
                 // Same recovery as the two-argument enter: one iOS scroll or up to two Android
                 // pointer scrolls, then one retry of sendKeys.
                 if (platformName.equalsIgnoreCase("ios"))
                	 userScrolls("down");
                 else
                     scrollDownUntilElementIsVisible(element, 2);
                 element.sendKeys(value);
                 if (platformName.equalsIgnoreCase("ios"))
                     hideKeyboard();
			 }
        }		
	}
	
	

	@Override
	public void enter(String value) {
        try {
        	 // Types into whatever currently holds focus through the driver keyboard; no element
        	 // is targeted.
        	 driver.getKeyboard().sendKeys(value);
             if (platformName.equalsIgnoreCase("ios"))
                 hideKeyboard();
        } catch (org.openqa.selenium.NoSuchElementException  noSuchElementException) {
            // On Android the recovery scrolls to a node whose text matches the value being typed,
            // not to an input field.
            if (platformName.equalsIgnoreCase("ios"))
            	userScrolls("down");
            else
            	scrollTo(value);
            driver.getKeyboard().sendKeys(value);
            if (platformName.equalsIgnoreCase("ios"))
                hideKeyboard();
        }
		
	}
	
	
	/**
	 * Waits up to 10 seconds, and any exception, including the timeout, means false. The scroll
	 * loops call this before every swipe, so each check can cost up to 10 seconds.
	 */
	public boolean isElementPresent(MobileElement element) {
		  try { 
			  WebDriverWait wait = new WebDriverWait(driver, 10);
			  wait.until(ExpectedConditions.visibilityOf(element));
			  return true;
		   } catch(Exception e){
				   return false;
		   }
	  } 

	
	/**
	 * Fluent wait
	 * 
	 * @param element
	 * @param timeOutInSec
	 */

	public void waitUntilVisible(MobileElement element,int timeOutInSec) {
		// Polls every 5 ms and ignores missing and stale element errors. The two until calls each
		// get their own full timeout, so the worst case is about twice timeOutInSec. Every failure
		// becomes a RuntimeException naming the element.
		try {
			FluentWait<AppiumDriver<MobileElement>> fWait = new FluentWait<AppiumDriver<MobileElement>>(driver)
					.withTimeout(Duration.ofSeconds(timeOutInSec)).pollingEvery(Duration.ofMillis(5))
					.ignoring(org.openqa.selenium.NoSuchElementException.class).ignoring(StaleElementReferenceException.class);

			fWait.until(ExpectedConditions.visibilityOf(element));
			fWait.until(driver -> element.isDisplayed());

		} catch (Exception e) {
			throw new RuntimeException("element is either not displayed or enabled:: " + element);
		}
	}
	/**
	 * Fluent wait with a timeout of 60 seconds
	 * 
	 * @param element
	 */
	public void waitUntilVisible(MobileElement element) {
		// Same two-stage wait as the overload above with 60 seconds per stage, so up to about 120
		// seconds; the message does not name the element.
		try {
			FluentWait<AppiumDriver<MobileElement>> fWait = new FluentWait<AppiumDriver<MobileElement>>(driver)
					.withTimeout(Duration.ofSeconds(60)).pollingEvery(Duration.ofMillis(5))
					.ignoring(org.openqa.selenium.NoSuchElementException.class).ignoring(StaleElementReferenceException.class);

			fWait.until(ExpectedConditions.visibilityOf(element));
			fWait.until(driver -> element.isDisplayed());

		} catch (Exception e) {
			throw new RuntimeException("element is either not displayed or enabled");
		}
	}
	
	public void hideKeyboard() {
		try {
			// Android asks the driver to hide the keyboard. Any other platform waits up to 10
			// seconds for the lbl_Done text and taps it. TimeoutException is a WebDriverException,
			// so a missing Done label costs about 10 seconds and is only logged.
			if (platformName.equalsIgnoreCase("android")) {
				driver.hideKeyboard();
			} else {

				WebDriverWait wait = new WebDriverWait(driver, 10);
				WebElement keyboardDone = wait.until(ExpectedConditions
						.visibilityOfElementLocated(By.xpath("//XCUIElementTypeStaticText[@name='lbl_Done']")));
				if (keyboardDone != null && keyboardDone.isDisplayed()) {
					keyboardDone.click();
				}

			}
		} catch (WebDriverException e) {
			log.info(e.getMessage());
		}
	}

	/**
	 * Scrolls the first scrollable container of an Android app until the given text is in view
	 * 
	 * @param text - text to scroll to
	 **/
	public void scrollTo(String text) {
		// UiSelector.textMatches treats text as a regular expression, so characters such as "." or
		// "(" act as pattern syntax. The first scrollable container is searched. Any failure,
		// including no match or a driver that is not an Android one, is printed and ignored.
		try {
			((FindsByAndroidUIAutomator<?>) driver).findElementByAndroidUIAutomator(
					"new UiScrollable(new UiSelector().scrollable(true).instance(0)).scrollIntoView(new UiSelector().textMatches(\""
							+ text + "\").instance(0))");
		} catch (Exception e) {
			System.out.println(e);
		}
	}

	 /**
	  * arg means different things per platform: a direction such as "down" on iOS, but the text to
	  * scroll to on Android.
	  */
	 public void userScrolls(String arg) {
		 if (platformName.equalsIgnoreCase("ios"))
			 iOSScroll(arg);
         else
     	    scrollTo(arg);		 
	 }
	 
	 /**
	  * XCUITest's mobile:scroll command with only a direction key, so it scrolls the app by about
	  * one screen in that direction.
	  */
	 public void iOSScroll(String direction) {
		 HashMap<String, String> scrollObject = new HashMap<String, String>();
         scrollObject.put("direction", direction);
         driver.executeScript("mobile:scroll", scrollObject);
	 }
	 /**
	  * Clicks directly, not through click, so the isDisplayed check is skipped; the wait above
	  * throws first if the element never shows.
	  */
	 public void userScrollNClicks(MobileElement element,String arg,int timeOutInSec) {
		 if (platformName.equalsIgnoreCase("ios"))
			 iOSScroll(arg);
         else
     	    scrollTo(arg);
		 waitUntilVisible(element,timeOutInSec);
		 element.click();
	 }
	 public void scrollFromDownToUpInAppUsingPointerInput() {
		 // Example for a 1080 by 2340 window: the finger goes from (540, 1872) to (540, 936) in
		 // 600 ms. Moving the finger up scrolls the content down.
		 Dimension size = driver.manage().window().getSize();

			  // Define the scroll start and end points: horizontally centered, from 80% to 40% of the height.
		 int x1 = (int) (size.getWidth() * 0.50);
		 int y1 = (int) (size.getHeight() * 0.80);

		 int x0 = (int) (size.getWidth() * 0.50);
         int y0 = (int) (size.getHeight() * 0.40);

		 PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
		 Sequence sequence = new Sequence(finger, 1);

		 // The 0 ms move places the finger at the start point before it presses; the down and up
		 // events use the LEFT button argument as the W3C touch pointer requires.
		 sequence.addAction(finger.createPointerMove(Duration.ofMillis(0), PointerInput.Origin.viewport(), x1, y1));
         sequence.addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()));
         sequence.addAction(finger.createPointerMove(Duration.ofMillis(600), PointerInput.Origin.viewport(), x0, y0));
         sequence.addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));

		  // Perform the scroll action
		 driver.perform(Arrays.asList(sequence));
	 }
	 public boolean scrollDownUntilElementIsVisible(MobileElement element, int scrollCount) {
		    // The presence check runs before the bound check. With scrollCount 2 that gives check,
		    // scroll, check, scroll, check, so up to three 10-second checks. The result is true
		    // whether or not the element ever appeared.
		    for (int i = 0; !isElementPresent(element) && i < scrollCount; i++) {
		    	scrollFromDownToUpInAppUsingPointerInput();
		 	}
		 	return true;
		}
	 public boolean scrollUpUntilElementIsVisible(MobileElement element, int scrollCount) {
		    // Same loop as scrollDownUntilElementIsVisible but with the reverse gesture; it also
		    // always returns true.
		    for (int i = 0; !isElementPresent(element) && i < scrollCount; i++) {
		    	scrollFromUpToDownInAppUsingPointerInput();
		 	}
		 	return true;
		}
	 private void scrollFromUpToDownInAppUsingPointerInput() {
		 // The points match the downward scroll, but the finger starts at y0, 40% of the height,
		 // and ends at y1, 80%, so moving it down scrolls the content up.
		 Dimension size = driver.manage().window().getSize();

			  // Define the scroll start and end points: horizontally centered, from 40% to 80% of the height.
		 int x1 = (int) (size.getWidth() * 0.50);
		 int y1 = (int) (size.getHeight() * 0.80);

		 int x0 = (int) (size.getWidth() * 0.50);
         int y0 = (int) (size.getHeight() * 0.40);

		 PointerInput finger = new PointerInput(PointerInput.Kind.TOUCH, "finger");
		 Sequence sequence = new Sequence(finger, 1);

		 sequence.addAction(finger.createPointerMove(Duration.ofMillis(0), PointerInput.Origin.viewport(), x0, y0));
         sequence.addAction(finger.createPointerDown(PointerInput.MouseButton.LEFT.asArg()));
         sequence.addAction(finger.createPointerMove(Duration.ofMillis(600), PointerInput.Origin.viewport(), x1, y1));
         sequence.addAction(finger.createPointerUp(PointerInput.MouseButton.LEFT.asArg()));

		  // Perform the scroll action
		 driver.perform(Arrays.asList(sequence));
	 }
	 
	@Override
	public void scrollDown(String elementText, boolean exact) throws InterruptedException {
		String iOSXpath = "";
		String androidUiAutomator = "";

		if (exact) {
			iOSXpath = "//*[@label = '" + elementText + "' or @value = '" + elementText + "']";
			// Android's "exact" case uses textMatches, so the whole text must match elementText
			// read as a regular expression; the iOS XPath compares literally.
			androidUiAutomator = "new UiScrollable(new UiSelector().scrollable(true).instance(0)).scrollIntoView(new UiSelector().textMatches(\"" + elementText + "\").instance(0))";
		} else {
			iOSXpath = "//*[contains(@label, '" + elementText + "') or contains(@value, '" + elementText + "')]";
			androidUiAutomator = "new UiScrollable(new UiSelector().scrollable(true).instance(0)).scrollIntoView(new UiSelector().textContains(\"" + elementText + "\").instance(0))";
		}
		

		if (platformName.equalsIgnoreCase("ios")) {
			boolean isFound = false;
			int maxScrolls = 8;
			int scrollCount = 0;
			HashMap<String, Object> swipeObject = new HashMap<>();
			// The map carries a direction and fixed start and end coordinates that do not depend
			// on the screen size.
			swipeObject.put("direction", "up"); // Swipe upwards to scroll down
			swipeObject.put("startX", 200);     // Starting X coordinate
			swipeObject.put("startY", 100);     // Starting Y coordinate
			swipeObject.put("endX", 200);       // Ending X coordinate
			swipeObject.put("endY", 1200);      // Ending Y coordinate

			while (!isFound && scrollCount < maxScrolls) {
				// Swipe upwards (scroll down)
				driver.executeScript("mobile:swipe", swipeObject);
				System.out.println("scrolling for " + scrollCount + " time(s)");
				scrollCount++;

				// Wait for a moment to allow the element to appear
				Thread.sleep(1000);

				// Check if the element with the desired text is now visible
				List<MobileElement> elements = driver.findElementsByXPath(iOSXpath);
				if (!elements.isEmpty() && elements.get(0).isDisplayed()) {
					System.out.println("Element with text '" + elementText + "' is now visible.");
					isFound = true;
					// After the element is seen, one more swipe runs before the loop ends, so the
					// view moves a swipe past where the element was first seen.
					driver.executeScript("mobile:swipe", swipeObject);
				}
			}

			if (!isFound) {
				System.out.println("Element with text '" + elementText + "' was not found after " + maxScrolls + " scrolls.");
			}
		} else {
			try {
				((FindsByAndroidUIAutomator<?>) driver).findElementByAndroidUIAutomator(androidUiAutomator);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}
	
	@Override
	public void scrollUp(String elementText, boolean exact) throws InterruptedException {
	    String iOSXpath = "";
	    String androidUiAutomator = "";

	    if (exact) {
	        iOSXpath = "//*[@label = '" + elementText + "' or @value = '" + elementText + "']";
	        androidUiAutomator = "new UiScrollable(new UiSelector().scrollable(true).instance(0)).scrollIntoView(new UiSelector().textMatches(\"" + elementText + "\").instance(0))";
	    } else {
	        iOSXpath = "//*[contains(@label, '" + elementText + "') or contains(@value, '" + elementText + "')]";
	        androidUiAutomator = "new UiScrollable(new UiSelector().scrollable(true).instance(0)).scrollIntoView(new UiSelector().textContains(\"" + elementText + "\").instance(0))";
	    }

	    if (platformName.equalsIgnoreCase("ios")) {
	        boolean isFound = false;
	        int maxScrolls = 8;
	        int scrollCount = 0;
	        HashMap<String, Object> swipeObject = new HashMap<>();
	        swipeObject.put("direction", "down"); // Swipe downwards to scroll up
	        swipeObject.put("startX", 200);     // Starting X coordinate
	        swipeObject.put("startY", 100);     // Starting Y coordinate
	        swipeObject.put("endX", 200);       // Ending X coordinate
	        swipeObject.put("endY", 1200);      // Ending Y coordinate

	        while (!isFound && scrollCount < maxScrolls) {
	            // Swipe downwards (scroll up)
	            driver.executeScript("mobile:swipe", swipeObject);
	            System.out.println("scrolling for " + scrollCount + " time(s)");
	            scrollCount++;

	            // Wait for a moment to allow the element to appear
	            Thread.sleep(1000);

	            // Check if the element with the desired text is now visible
	            List<MobileElement> elements = driver.findElementsByXPath(iOSXpath);
	            if (!elements.isEmpty() && elements.get(0).isDisplayed()) {
	            	log.info("Element with text '" + elementText + "' is now visible.");
	                isFound = true;
	                // As in scrollDown, one extra swipe follows the sighting before the loop
	                // stops.
	                driver.executeScript("mobile:swipe", swipeObject);
	            }
	        }

	        if (!isFound) {
	            throw new ElementNotFoundException("Element with text '" + elementText + "' is not visible.");
	        }
	    } else {
	        try {
	            ((FindsByAndroidUIAutomator<?>) driver).findElementByAndroidUIAutomator(androidUiAutomator);
	        } catch (Exception e) {
	        	// Any failure of the UiScrollable search, including no match, is wrapped and
	        	// rethrown.
	        	throw new ElementNotFoundException(e);
	        }
	    }
	}

	@Override
	public void swipeLeft(String elementText, boolean exact) throws InterruptedException {
		String iOSXpath = "";
		String androidUiAutomator = "";

		if (exact) {
			iOSXpath = "//*[@label = '" + elementText + "' or @value = '" + elementText + "']";
			androidUiAutomator = "new UiScrollable(new UiSelector().scrollable(true).instance(0)).setAsHorizontalList().scrollIntoView(new UiSelector().textMatches(\"" + elementText + "\").instance(0))";
		} else {
			iOSXpath = "//*[contains(@label, '" + elementText + "') or contains(@value, '" + elementText + "')]";
			androidUiAutomator = "new UiScrollable(new UiSelector().scrollable(true).instance(0)).setAsHorizontalList().scrollIntoView(new UiSelector().textContains(\"" + elementText + "\").instance(0))";
		}

		if (platformName.equalsIgnoreCase("ios")) {
			boolean isFound = false;
			int maxSwipes = 8;
			int swipeCount = 0;
			HashMap<String, Object> swipeObject = new HashMap<>();
			// Unlike the vertical methods, no extra swipe follows a sighting here.
			swipeObject.put("direction", "left"); // Swipe left to scroll right
			swipeObject.put("startX", 800);     // Starting X coordinate
			swipeObject.put("startY", 400);     // Starting Y coordinate
			swipeObject.put("endX", 200);       // Ending X coordinate
			swipeObject.put("endY", 400);       // Ending Y coordinate

			while (!isFound && swipeCount < maxSwipes) {
				// Swipe left
				driver.executeScript("mobile:swipe", swipeObject);
				System.out.println("swiping left for " + swipeCount + " time(s)");
				swipeCount++;

				// Wait for a moment to allow the element to appear
				Thread.sleep(1000);

				// Check if the element with the desired text is now visible
				List<MobileElement> elements = driver.findElementsByXPath(iOSXpath);
				if (!elements.isEmpty() && elements.get(0).isDisplayed()) {
					System.out.println("Element with text '" + elementText + "' is now visible.");
					isFound = true;
				}
			}

			// A miss is only printed; the caller gets no signal.
			if (!isFound) {
				System.out.println("Element with text '" + elementText + "' was not found after " + maxSwipes + " left swipes.");
			}
		} else {
			try {
				((FindsByAndroidUIAutomator<?>) driver).findElementByAndroidUIAutomator(androidUiAutomator);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	@Override
	public void swipeRight(String elementText, boolean exact) throws InterruptedException {
		String iOSXpath = "";
		String androidUiAutomator = "";

		if (exact) {
			iOSXpath = "//*[@label = '" + elementText + "' or @value = '" + elementText + "']";
			androidUiAutomator = "new UiScrollable(new UiSelector().scrollable(true).instance(0)).setAsHorizontalList().scrollIntoView(new UiSelector().textMatches(\"" + elementText + "\").instance(0))";
		} else {
			iOSXpath = "//*[contains(@label, '" + elementText + "') or contains(@value, '" + elementText + "')]";
			androidUiAutomator = "new UiScrollable(new UiSelector().scrollable(true).instance(0)).setAsHorizontalList().scrollIntoView(new UiSelector().textContains(\"" + elementText + "\").instance(0))";
		}

		if (platformName.equalsIgnoreCase("ios")) {
			boolean isFound = false;
			int maxSwipes = 8;
			int swipeCount = 0;
			HashMap<String, Object> swipeObject = new HashMap<>();
			swipeObject.put("direction", "right"); // Swipe right to scroll left
			swipeObject.put("startX", 200);        // Starting X coordinate
			swipeObject.put("startY", 400);        // Starting Y coordinate
			swipeObject.put("endX", 800);         // Ending X coordinate
			swipeObject.put("endY", 400);          // Ending Y coordinate

			while (!isFound && swipeCount < maxSwipes) {
				// Swipe right
				driver.executeScript("mobile:swipe", swipeObject);
				System.out.println("swiping right for " + swipeCount + " time(s)");
				swipeCount++;

				// Wait for a moment to allow the element to appear
				Thread.sleep(1000);

				// Check if the element with the desired text is now visible
				List<MobileElement> elements = driver.findElementsByXPath(iOSXpath);
				if (!elements.isEmpty() && elements.get(0).isDisplayed()) {
					System.out.println("Element with text '" + elementText + "' is now visible.");
					isFound = true;
				}
			}

			if (!isFound) {
				System.out.println("Element with text '" + elementText + "' was not found after " + maxSwipes + " right swipes.");
			}
		} else {
			try {
				((FindsByAndroidUIAutomator<?>) driver).findElementByAndroidUIAutomator(androidUiAutomator);
			} catch (Exception e) {
				System.out.println(e);
			}
		}
	}

	@Override
	public void waitForText(String elementText, boolean exact) {
		List<MobileElement> elements = null;
		String iOSXpath = "";
		String androidXpath = "";

		if (exact) {
			iOSXpath = "//*[@label = '" + elementText + "' or @value = '" + elementText + "']";
			androidXpath = "//*[@text = '" + elementText + "']";
		} else {
			iOSXpath = "//*[contains(@label, '" + elementText + "') or contains(@value, '" + elementText + "')]";
			androidXpath = "//*[contains(@text, '" + elementText + "')]";
		}

		int wait = 30;
		// Up to 30 passes, and only a pass with no matches sleeps 2 seconds, so the worst case is
		// about 60 seconds. The first match ends the wait; none in any pass fails it.
		for (int i = 0; i < wait; i++) {
			try {
				if (platformName.equalsIgnoreCase("ios")) {
					elements = driver.findElementsByXPath(iOSXpath);
				} else {
					elements = driver.findElementsByXPath(androidXpath);
				}

				if (elements.size() == 0) {
					try {
						Thread.sleep(DEFAULT_WAIT_MILLIS);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
						// Keeps the interrupt, so the passes that follow end at once.
						Thread.currentThread().interrupt();
					}
					log.info("Waited for element to be visible");
				} else {
					return;
				}

			} catch (Exception e) {
				// On the last iteration, give up with an exception; otherwise the loop continues
				if (i == wait - 1) {
					throw new RuntimeException("Element is either not displayed or enabled.");
				}
			}
		}
		// Reached only when every pass completed without finding a match.
		throw new RuntimeException("Element is either not displayed or enabled.");
	}

	@Override
	public void appRelaunch() throws InterruptedException {
		if ("android".equalsIgnoreCase(this.platformName)) {
            driver.terminateApp(String.valueOf(driver.getCapabilities().getCapability("appPackage")));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            	// An interrupted pause is only logged, and the app is still activated.
            	log.info(e.fillInStackTrace());
            }
            driver.activateApp(String.valueOf(driver.getCapabilities().getCapability("appPackage")));
        } else if ("ios".equalsIgnoreCase(this.platformName)) {
            driver.terminateApp(String.valueOf(driver.getCapabilities().getCapability("bundleId")));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            	log.info(e.fillInStackTrace());
            }
            driver.activateApp(String.valueOf(driver.getCapabilities().getCapability("bundleId")));
        }
	}
	

	@Override
	public void restoreApp() {
		if ("android".equalsIgnoreCase(this.platformName)) {
	        ((AndroidDriver<MobileElement>) driver).pressKey(new KeyEvent(AndroidKey.APP_SWITCH));
	        MobileElement lastApp = driver.findElement(By.xpath("(//android.view.View[contains(@resource-id,\"snapshot\")])[2]"));
	        lastApp.click();
	    } else if ("ios".equalsIgnoreCase(this.platformName)) {
	    	// iOS just brings the app back to the foreground by its bundleId.
	    	driver.activateApp(String.valueOf(driver.getCapabilities().getCapability("bundleId")));
	    }
	}

	private String getXpathForPartialText(String elementText) {
		String xpath = "";
		if (platformName.equalsIgnoreCase("android")) {
			xpath = "//*[contains(@text, ''{0}'')]";
		} else if (platformName.equalsIgnoreCase("ios")) {
			xpath = "//*[contains(@label,''{0}'') or contains(@value,''{0}'')]";
		}
		log.info(MessageFormat.format(xpath, elementText));
		return MessageFormat.format(xpath, elementText);
	}

	private String getXpath(String elementText) {
		try {
			// Pauses for DEFAULT_WAIT_MILLIS before building the pattern; an interrupt is only
			// logged.
			TimeUnit.MILLISECONDS.sleep(DEFAULT_WAIT_MILLIS);
		} catch (InterruptedException e) {
			log.warn(e.fillInStackTrace());
		}
		String xpath = "";
		if (platformName.equalsIgnoreCase("android")) {
			// Exact-match variant: Android compares text, iOS label or value, using the same quote
			// escaping as getXpathForPartialText.
			xpath = "//*[@text=''{0}'']";

		} else if (platformName.equalsIgnoreCase("ios")) {
			xpath = "//*[@label=''{0}'' or @value=''{0}'']";
		}
		log.info(MessageFormat.format(xpath, elementText));
		return MessageFormat.format(xpath, elementText);
	}
	
	@Override
	public void goBack() {
		// Android presses the hardware BACK key; iOS taps the element whose accessibility id is
		// "Back".
		if ("Android".equalsIgnoreCase(this.platformName)) {
	        ((AndroidDriver<MobileElement>) driver).pressKey(new KeyEvent(AndroidKey.BACK));
	    } else if ("iOS".equalsIgnoreCase(this.platformName)) {
	        MobileElement backButton = driver.findElementByAccessibilityId("Back");
	        backButton.click();
	    } else {
	        // The message reads platformName from the session capabilities, not the stored field.
	        throw new UnsupportedOperationException("Unsupported platform: " + driver.getCapabilities().getCapability("platformName"));
	    }
    }
	@Override
	public MobileElement getElementByVisibleText(String elementText, boolean exactMatch) {
		// The regex removes one leading and one trailing double quote, then trims. Example:
		// "\"Login\"" becomes "Login", but with a leading space the opening quote is not at the
		// start and stays.
		elementText = elementText.replaceAll("^\"|\"$", "").trim();
		return getElementByText(elementText, exactMatch, DEFAULT_INDEX);
	}	
	@Override
	public MobileElement getElementByVisibleText(String elementText, boolean exactMatch, int index, String tag, String clazz) {
	    elementText = elementText.replaceAll("^\"|\"$", "").trim();
	    // Unlike the two-argument overload, this one looks through the parsed page source,
	    // matching the properties mapped to TEXT.
	    return getElementUsingPageSource(AndroidAttribute.TEXT, elementText, exactMatch, index);
	}
	
	/**
	 * The XPath is positional and built from a snapshot. If the screen changes between
	 * getPageSource and findElement, it can point at a different element or none.
	 */
	private MobileElement getElementUsingPageSource(AndroidAttribute attribute, String propertyValue, boolean exactMatch, Integer index) {
	    Node node = getNode(attribute, propertyValue, exactMatch, index);
	    String xpath = generateXPath(node);
	    return driver.findElement(By.xpath(xpath));
	}

	@Override
	public MobileElement getRelativeElement(int index, String ordinal,String relationType) {
	    log.info("Searching for the "+index+ordinal+" "+relationType+" of element in focus");
	    // A null attribute value makes traverseAndFind return the first node whose focused
	    // attribute is "true".
	    Node referenceNode = getNode(AndroidAttribute.TEXT, null, true, DEFAULT_INDEX);
	    Node targetNode = getRelativeElement(relationType, index, referenceNode);
	    return driver.findElement(By.xpath(generateXPath(targetNode)));
	}

	@Override
	public MobileElement getRelativeElement(int index, String ordinal,String relationType, String elementText, boolean isExact ) {
	    log.info("Searching for the "+index+ordinal+" "+relationType+" of element with text: '"+elementText+"'  with exact match as ["+isExact+"]");
		Node referenceNode = getNode(AndroidAttribute.TEXT, elementText, isExact, DEFAULT_INDEX);
	    Node targetNode = getRelativeElement(relationType, index, referenceNode);
	    return driver.findElement(By.xpath(generateXPath(targetNode)));
	}

	/**
	 * Each step moves one node: index 2 with next-sibling walks two siblings. DOM siblings can be
	 * non-element nodes, and a walk past the end calls a method on null. child uses
	 * getChildNodes().item(index), which is 0-based, and an index out of range gives null.
	 */
	private Node getRelativeElement(String relationType, int index, Node referenceNode) {
	    Node targetNode = null;
	    switch (relationType.toLowerCase()) {
	        case "next-sibling":
	            for (int i=1;i<=index; i++) {
	            	targetNode = referenceNode.getNextSibling();
	                referenceNode = targetNode;
	            }
	            break;
	        case "previous-sibling":
	            for (int i=1; i<=index; i++) {
	            	targetNode = referenceNode.getPreviousSibling();
	                referenceNode = targetNode;
	            }
	            break;
	        case "child":
	            targetNode = referenceNode.getChildNodes().item(index);
	        	break;
	        case "parent":
	            for (int i=1; i<=index; i++) {
	            	targetNode = referenceNode.getParentNode();
	            	referenceNode = targetNode;
	            }	            
	            break;
	        default:
	            throw new IllegalArgumentException("Invalid relation type: " + relationType);
	    }
	    return targetNode;
	}

	/**
	 * Each poll, once a second for up to 30 seconds, fetches and parses a fresh page source. A
	 * null return makes FluentWait poll again, and a timeout becomes a RuntimeException with the
	 * TimeoutException as cause.
	 */
	private Node getNode(AndroidAttribute elementAttribute, String attributeValue, boolean exactMatch, Integer index) {
		FluentWait<AppiumDriver<MobileElement>> wait = new FluentWait<AppiumDriver<MobileElement>>(driver)
				.withTimeout(Duration.ofSeconds(30))        // Maximum wait time
				.pollingEvery(Duration.ofMillis(1000))      // Poll every 1 second
				.ignoring(NoSuchElementException.class, NullPointerException.class);       // Ignore exceptions if not found

		try {
			return wait.until(driver -> {
				String pageSource = driver.getPageSource();
				if (pageSource != null && !pageSource.isEmpty()) {
					Document document = parsePageSource(pageSource);
					// The counter is static and a traversal without a hit leaves it raised, so it
					// must be zeroed before each new count.
					nodeFoundIndex = 0;
					Node node = traverseAndFind(document.getDocumentElement(), elementAttribute, attributeValue, exactMatch, index);
					if (node != null) {
						log.info("Node found for attribute: " + attributeValue);
						nodeFoundIndex = 0;
						return node;
					} else {
						log.info("Node not found, retrying...");
						return null; // Retry until the node is found
					}
				} else {
					log.info("Page source is empty or null, retrying...");
					return null; // Retry until page source is available
				}
			});
		} catch (TimeoutException e) {
			log.error("Node with attribute '" + attributeValue + "' not found after waiting for 30 seconds.");
			throw new RuntimeException("Node not found after fluent wait timeout.", e);
		} catch (NullPointerException e) {
            log.info("Target text '" + attributeValue + "' not found in the page source.");
            e.printStackTrace();
            throw new RuntimeException();
        }
	}


	/**
	 * Checks a node before its children, so matches are counted in document order and index is
	 * 1-based. Example: with index 2, the first match sets the counter to 1 and the second,
	 * reaching 2, is returned. A focus search returns the first focused node whatever the index.
	 */
	private Node traverseAndFind(Node node, AndroidAttribute elementAttribute, String attributeValue, boolean exactMatch, Integer index) {
	    if (node.getNodeType() == Node.ELEMENT_NODE) {
    		try {
            // The lookup for the list of attribute names to compare runs inside the try, so a
            // NullPointerException in any of these checks is logged and the node counts as a
            // non-match.
            List<String> properties = ElementAttributesMapper.getProperties(elementAttribute);
            boolean nodeFound = false;
            if (attributeValue == null) {
                String focusValue = getValue(node,"focused");
            	if ("true".equalsIgnoreCase(focusValue)) {
                	log.info("Focused node found: " + node.getNodeName());
                	return node;
                }
            } else {
            	if (exactMatch) {
            		for (String prop : properties) {
            			if (!nodeFound)
            				nodeFound = getValue(node, prop).equals(attributeValue) || getValue(node, prop).toLowerCase().equals(attributeValue.toLowerCase());
            			else
            				break;
            		}
            	} else {
            		for (String prop : properties) {
            			if (!nodeFound)
            				nodeFound = getValue(node, prop).contains(attributeValue) || getValue(node, prop).toLowerCase().contains(attributeValue.toLowerCase());
            			else
            				break;
            		}
            	}
            	if (nodeFound) {
            		// Only nodes that match move the counter, and the node whose match makes it
            		// equal index is returned.
            		nodeFoundIndex++;
            		if(nodeFoundIndex == index) {
            			nodeFoundIndex = 0;
            			return node;
            		}
            	}
            }
    		} catch (NullPointerException e) {
    			log.info(e.getMessage());
    		}
        }

	    // Recursively check child nodes
	    NodeList nodeList = node.getChildNodes();
	    for (int i = 0; i < nodeList.getLength(); i++) {
	        Node foundNode = traverseAndFind(nodeList.item(i), elementAttribute, attributeValue, exactMatch, index);
	        if (foundNode != null) {
	        	nodeFoundIndex = 0;
	            return foundNode;
	        }
	    }

	    return null; // Node not found
	}

	/**
	 * A missing attribute makes getNamedItem return null, and the resulting exception turns into
	 * "", so absent attributes compare as empty text.
	 */
	private static String getValue(Node node, String attribute) {
		try {
			return node.getAttributes().getNamedItem(attribute).getNodeValue();
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Builds an absolute path of name[position] steps, with the position counting 1-based among
	 * element siblings of the same name. Example: a TextView preceded by two TextView siblings
	 * becomes .../TextView[3]. A null node gives null.
	 */
	private static String generateXPath(Node node) {
        if (node == null) {
            return null;
        }

        // Handle the case where the node is at the root of the document
        if (node.getParentNode() != null && (node.getParentNode().getNodeType() != Node.DOCUMENT_NODE) && !(node.getParentNode().getNodeName().equals("AppiumAUT"))) {
            int index = 1;
            Node sibling = node.getPreviousSibling();

            // Count preceding siblings with the same node name
            while (sibling != null) {
                if (sibling.getNodeType() == Node.ELEMENT_NODE && sibling.getNodeName().equals(node.getNodeName())) {
                    index++;
                }
                sibling = sibling.getPreviousSibling();
            }

            // Recursively generate XPath from parent node, and append the current node with its index
            return generateXPath(node.getParentNode()) + "/" + node.getNodeName() + "[" + index + "]";
        } else {
            // Return the node name with an implicit index of 1 (if it's the root node or no index is required)
            return "/" + node.getNodeName();
        }
    }

	@Override
	public Object getDesiredProperty(String propertyName) {
	    // Reads the live session's capability, which can be null when it is not set.
	    return driver.getCapabilities().getCapability(propertyName);
	}
	
	public AppiumDriver<MobileElement> getDriver() {
		return driver;
	}

	@Override
	public void closeDriver() {
		// Quits through the manager; the driver field keeps its reference.
		if (mobileAppDriverManager != null)
			mobileAppDriverManager.quitDriver();
	}
	
	public void terminateApp() {
		// Like appRelaunch without the pause and activate, so the app is left closed.
		if ("android".equalsIgnoreCase(this.platformName)) {
            driver.terminateApp(String.valueOf(driver.getCapabilities().getCapability("appPackage")));
        } else if ("ios".equalsIgnoreCase(this.platformName)) {
            driver.terminateApp(String.valueOf(driver.getCapabilities().getCapability("bundleId")));
        }
	}
	@Override
	public void waitFor(int sec) throws InterruptedException {
		// Multiplies in int, so sec above 2147483 overflows. TimeUnit.sleep does nothing for zero
		// or negative values.
		TimeUnit.MILLISECONDS.sleep(sec * 1000);
	}
	/**
	 * A single lookup with no wait. index is 1-based, so index 1 returns get(0); fewer matches
	 * than index throws ElementNotFoundException. Example: index 2 with one match throws.
	 */
	private MobileElement getElementByText(String elementText, boolean exactMatch, Integer index) {
		List<MobileElement> elements = null;
		String iOSXpath = "";
		String androidXpath = "";

		if (exactMatch) {
			iOSXpath = "//*[@label = '" + elementText + "' or @value = '" + elementText + "']";
			androidXpath = "//*[@text = '" + elementText + "']";
		} else {
			iOSXpath = "//*[contains(@label, '" + elementText + "') or contains(@value, '" + elementText + "')]";
			androidXpath = "//*[contains(@text, '" + elementText + "')]";
		}

		// Any platform other than iOS, including an unset one, uses the Android text XPath.
		if (platformName.equalsIgnoreCase("ios")) {
			elements = driver.findElementsByXPath(iOSXpath);
		} else {
			elements = driver.findElementsByXPath(androidXpath);
		}

		if (elements.size() >= index) {
			return elements.get(index - 1);
		} else {
			throw new ElementNotFoundException("Element with visible text " + elementText + " not found..");
		}
	}

}
