/*
 * Declares what a platform-specific interactor must do. It builds a driver from a URL and a
 * capability map, then finds elements of type T and clicks, types, scrolls, swipes and waits on
 * them. Two default methods serve every implementation. retrieveCapabilities validates the
 * capability map and copies each entry into the interface-wide DesiredCapabilities object and into
 * the CacheManager singleton. parsePageSource turns a page source string into a DOM Document. The
 * shared capabilities object is filled only by retrieveCapabilities, so it stays empty until that
 * method has run.
 */
package com.prilelin.interactors;

import com.prilelin.cache.CacheManager;
import com.prilelin.exception.InitializationException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Map;

import javax.annotation.Nullable;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.openqa.selenium.remote.DesiredCapabilities;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public interface AppInteractor<T> {

  /**
   * Interface fields are implicitly public static final, so this logger and the capabilities below
   * are shared by every implementation.
   */
  final Logger log = Logger.getLogger(AppInteractor.class);
  /**
   * A single object for the whole JVM: each retrieveCapabilities call adds to it, and nothing here
   * ever clears it.
   */
  final DesiredCapabilities desiredCapabilities = new DesiredCapabilities();

  /**
   * Returns a manager whose getDriver yields the platform's driver object, such as an Appium
   * driver or a Playwright Browser.
   */
  public DriverManager<?> initializeDriver(final String url, final Map<String, Object> capabilities) throws MalformedURLException, Exception;

  public Object getDesiredProperty(String name);

  void closeDriver();

  public default void retrieveCapabilities(final Map<String, Object> capabilities) {

    log.info("Capabilites used to initialize platform are -]\n" + capabilities);

    // An empty map is rejected with the same exception as a null one.
    if (capabilities == null || capabilities.size() == 0) {
      log.error("Capabilities map cannot be null.");
      throw new InitializationException("Capabilities map cannot be null.");
    }

    // Only the presence of the platformName key is checked here; its value is not validated.
    if (!capabilities.containsKey("platformName")) {
      throw new InitializationException("Capabilities map does not [platformName] capability. \n"
          + "Acceptable values are - \\'ios\\', \\'android\\', \\'chrome\\', \\'firefox, \\'safari\\', and \\'edge\\'");
    }

    // A key that is already present, from this map or an earlier call, is overwritten with the new
    // value in both the capabilities and the cache.
    for (final Map.Entry<String, Object> e : capabilities.entrySet()) {
      desiredCapabilities.setCapability(e.getKey(), e.getValue());
      CacheManager.getInstance()
        .put(e.getKey(), e.getValue());
    }

  }

  public default Document parsePageSource(final String pageSource) {

    Document document = null;

    try {
      final DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
      // Makes the parser reject any input that contains a DOCTYPE declaration.
      f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      final DocumentBuilder b = f.newDocumentBuilder();
      // The string is encoded as UTF-8 bytes so that the parser reads it from a byte stream.
      final ByteArrayInputStream inputStream = new ByteArrayInputStream(pageSource.getBytes("UTF-8"));
      document = b.parse(inputStream);
    } catch (SAXException | IOException | ParserConfigurationException e) {
      e.printStackTrace();
      throw new RuntimeException();
    }

    return document;
  }

  public abstract void appRelaunch() throws InterruptedException;

  public abstract void goBack();

  public abstract void restoreApp() throws UnsupportedOperationException;
  
  public abstract void tap(int x, int y);

  void click(T element);

  void click(T element, int timeOutInSec);

  void enter(T element, String text);

  void enter(T element, String text, int timeOutInSec);

  void enter(String text);

  T getElementByVisibleText(String text, boolean exact);

  T getElementByVisibleText(String text, boolean exact, int index, String tag, String clazz);

  /**
   * A null index lets the implementation choose which match to use when several elements share the
   * id.
   */
  T getElementByExactIdWithOptionalIndex(String id, @Nullable Integer index);

  T getElementByExactContentDescWithOptionalIndex(String desc, @Nullable Integer index);

  T getElementByDescWithFallbackAndOptionalIndex(String desc, @Nullable Integer index);

  abstract T getRelativeElement(int index, String ordinal, String relationType);

  T getRelativeElement(int index, String ordinal, String relationType, String text, boolean exact);

  void scrollUp(String text, boolean exact) throws InterruptedException;

  void scrollDown(String text, boolean exact) throws InterruptedException;

  void swipeLeft(String text, boolean exact) throws InterruptedException;

  void swipeRight(String text, boolean exact) throws InterruptedException;

  void performSlide(T element);

  public boolean isElementDisplayed(T element);

  void waitForText(String text, boolean exact);

  void waitFor(int waitTime) throws InterruptedException;

}
