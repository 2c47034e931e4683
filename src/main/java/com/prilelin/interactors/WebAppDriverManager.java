/*
 * Opens a Playwright browser for a web platform, creates one page in it with a 60-second default
 * timeout, and navigates that page to the given URL. A single Playwright instance is created when
 * the class loads. It is handed to DriverFactory if the factory has none yet, so browser launches
 * through the factory use it.
 */
package com.prilelin.interactors;

import com.microsoft.playwright.Browser;
import com.microsoft.playwright.Page;
import com.microsoft.playwright.Playwright;
import com.prilelin.enumerator.PlatformName;
import com.prilelin.exception.InitializationException;

import org.apache.log4j.Logger;
import org.openqa.selenium.remote.DesiredCapabilities;

public class WebAppDriverManager implements DriverManager<Browser> {

  final static Logger log = Logger.getLogger(WebAppDriverManager.class);
  /**
   * Created when the class loads and shared by every instance of this class.
   */
  final static Playwright playwright = Playwright.create();

  private Browser driver = null;
  private Page page = null;

  /**
   * Leaves driver and page null: getDriver and getPage return null, and quitDriver does nothing.
   */
  public WebAppDriverManager() {

  }

  public WebAppDriverManager(final String url, final PlatformName platform, final DesiredCapabilities desiredCapabilities) throws Exception {
    try {

      if (DriverFactory.playwright == null) {
        DriverFactory.playwright = WebAppDriverManager.playwright;
      }
      
      // The browser launch takes no URL; the url is used only by the navigate call below.
      this.driver = (Browser) DriverFactory.get(null, platform, desiredCapabilities);

      if (this.driver == null) {
        throw new InitializationException("Failed to create browser for : [" + platform + "], url: [" + url);
      }
      
      
      log.info("Opening page in the browser.");
      this.page = this.driver.newPage();
      log.info("Setting default timeout to 60 secs.");
      // 60 * 1000 gives 60000 milliseconds, which becomes the page's default timeout for its
      // operations.
      this.page.setDefaultTimeout(60 * 1000d);
      
      if (this.page == null) {
        throw new InitializationException("Failed to create page for : [" + platform + "], url: [" + url);
      }
      
      log.info("Opening URL: " + url);
      this.page.navigate(url);

    } catch (final Exception e) {
      // Nothing else can reach a browser that failed to open its page, so it is closed here.
      if (this.driver != null)
        this.driver.close();
      // Every failure in the constructor surfaces as an InitializationException that wraps the
      // original exception.
      throw new InitializationException(e);
    }
  }

  /**
   * Closing the Browser also closes the page created in it.
   */
  public void quitDriver() {
    if (this.driver != null)
      this.driver.close();
  }

  @Override
  public Browser getDriver() {
    return this.driver;
  }
  
  public Page getPage() {
    
    return this.page;
  }
}
