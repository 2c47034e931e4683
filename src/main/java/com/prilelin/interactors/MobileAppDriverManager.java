/*
 * Wraps an Appium driver for Android or iOS. DriverFactory creates the driver once in the
 * constructor, and quitDriver releases it.
 */
package com.prilelin.interactors;

import com.prilelin.enumerator.PlatformName;

import io.appium.java_client.AppiumDriver;
import io.appium.java_client.MobileElement;

import org.openqa.selenium.remote.DesiredCapabilities;

public class MobileAppDriverManager implements DriverManager<AppiumDriver<MobileElement>> {

  private AppiumDriver<MobileElement> driver = null;

  public MobileAppDriverManager(final String url, final PlatformName platform, final DesiredCapabilities desiredCapabilities) throws Exception {
    try {
      // Any failure, including a failed cast when get returns a non-Appium object, is replaced by
      // an Exception that names the platform, url and capabilities.
      this.driver = (AppiumDriver<MobileElement>) DriverFactory.get(url, platform, desiredCapabilities);
    } catch (final Exception e) {
      throw new Exception("Incompatible driver for the plaform: [" + platform + "], url: [" + url
          + "] and desiredCapabilities :" + "\n" + "" + desiredCapabilities);
    }
  }

  @Override
  public AppiumDriver<MobileElement> getDriver() {
    return driver;
  }

  /**
   * Does nothing when no driver is held.
   */
  public void quitDriver() {
    if (driver != null)
      driver.quit();
  }

}
