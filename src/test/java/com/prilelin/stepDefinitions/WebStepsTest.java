/*
 * Opens a single Chrome session on the bundled shop page before the three feature runs and closes
 * it after all of them. The feature runs therefore share one driver, and each sees whatever page
 * state the one before it left.
 */
package com.prilelin.stepDefinitions;

import com.prilelin.cache.CacheManager;
import com.prilelin.enumerator.CachedVariable;
import com.prilelin.enumerator.PlatformName;
import com.prilelin.interactors.WebAppInteractor;
import com.prilelin.support.Features;

import java.util.Map;

import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/**
 * The web steps in Chromium on a page the tests ship. The session starts as Hooks starts it behind
 * the licence check.
 */
public class WebStepsTest {
    private WebAppInteractor interactor;

    @BeforeClass
    public void openPage() throws Exception {
        CacheManager.getInstance().put(CachedVariable.PLATFORM_NAME.toString(), PlatformName.CHROME);
        interactor = new WebAppInteractor();
        // getResource returns null when /web/shop.html is not on the test classpath, so a missing
        // page fails here with a NullPointerException before any test runs.
        interactor.initializeDriver(getClass().getResource("/web/shop.html").toString(),
                Map.of("platformName", "chrome"));
        // Features.check runs Cucumber in this same JVM with the stepDefinitions glue, so the
        // steps reach this driver through the static field set here.
        BaseSteps.appInteractor = interactor;
    }

    @AfterClass(alwaysRun = true)
    public void closeBrowser() {
        // The field is cleared before the driver closes, so a later test class cannot pick up a
        // closed session. alwaysRun makes this run even when openPage failed, and the null check
        // covers a failure before the interactor was built.
        BaseSteps.appInteractor = null;
        if (interactor != null) {
            interactor.closeDriver();
        }
    }

    @Test
    public void elementsAreClicked() throws Exception {
        Features.check("web/click.feature");
    }

    @Test
    public void fieldsAreFilledReadAndChecked() throws Exception {
        Features.check("web/fields.feature");
    }

    @Test
    public void pagesScrollAndNavigate() throws Exception {
        Features.check("web/navigate.feature");
    }
}
