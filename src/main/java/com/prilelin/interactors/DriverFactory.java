/*
 * Builds the driver object for a platform. Android and iOS get Appium drivers connected to a
 * server URL with the given capabilities. The four browser platforms get a headed Playwright
 * Browser, launched from the static playwright field. get returns Object, so callers cast it to
 * the type their platform yields. The playwright field starts null and must be assigned before any
 * browser platform is requested, because otherwise the launch call dereferences null.
 */
package com.prilelin.interactors;

import com.microsoft.playwright.Browser;
import com.microsoft.playwright.BrowserType;
import com.microsoft.playwright.Playwright;
import com.prilelin.enumerator.PlatformName;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;
import io.appium.java_client.android.AndroidDriver;
import io.appium.java_client.ios.IOSDriver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.openqa.selenium.remote.DesiredCapabilities;

public final class DriverFactory {

  final static Logger log = Logger.getLogger(DriverFactory.class);
  /**
   * Public and mutable. WebAppDriverManager assigns its own instance here when the field is still
   * null.
   */
  public static Playwright playwright = null;

  private DriverFactory() {
  }

  /**
   * url and desiredCapabilities are used only by the mobile branches; the browser branches ignore
   * both.
   */
  public static Object get(final String url, final PlatformName platform, final DesiredCapabilities desiredCapabilities) throws MalformedURLException {

    switch (platform) {
      case ANDROID:
        return getAndroidDriver(url, desiredCapabilities);
      case IOS:
        return getIOSDriver(url, desiredCapabilities);

      case CHROME:
        return getChromeDriver();

      case SAFARI:
        return getSafariDriver();

      case FIREFOX:
        return getFirefoxDriver();

      // EDGE goes through the same Chromium launch as CHROME.
      case EDGE:
        return getChromeDriver();

      // Reached by any PlatformName constant that is not listed above.
      default:
        throw new IllegalArgumentException("Unsupported browser or platform: " + platform);
    }

  }


  private static Browser getChromeDriver() {

    // setHeadless(false) opens a visible browser window.
    return DriverFactory.playwright.chromium()
      .launch(new BrowserType.LaunchOptions().setHeadless(false));

  }

  private static Browser getFirefoxDriver() {

    return DriverFactory.playwright.firefox()
      .launch(new BrowserType.LaunchOptions().setHeadless(false));

  }

  private static Browser getSafariDriver() {

    log.info("Launching safari browser.");
    final Browser driver = DriverFactory.playwright.webkit()
      .launch(new BrowserType.LaunchOptions().setHeadless(false));
    log.info("Browser created.");
    return driver;
  }

  ///////////////////////////////////////////////////////
  private static AppiumDriver<MobileElement> getIOSDriver(final String url, final DesiredCapabilities desiredCapabilities) throws MalformedURLException {

    // new URL throws MalformedURLException for a badly formed address before any connection is
    // attempted.
    final AppiumDriver<MobileElement> _driver = new IOSDriver<MobileElement>(new URL(url), desiredCapabilities);
    // With a 10-second implicit wait, each element lookup on this driver keeps retrying for up to
    // ten seconds before it fails.
    _driver.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);
    return _driver;

  }

  ///////////////////////////////////////////////////////////

  private static AppiumDriver<MobileElement> getAndroidDriver(final String url, final DesiredCapabilities desiredCapabilities) throws MalformedURLException {

    final AppiumDriver<MobileElement> _driver = new AndroidDriver<MobileElement>(new URL(url), desiredCapabilities);
    _driver.manage().timeouts().implicitlyWait(10, TimeUnit.SECONDS);
    return _driver;

  }

}
