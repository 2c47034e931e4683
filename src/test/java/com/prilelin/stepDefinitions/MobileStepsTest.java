/*
 * For Android and for iOS, starts AppiumStandIn with that platform's screen XML and opens a
 * MobileAppInteractor session on it with the platform's app capability. It then runs the click,
 * field and move features through BaseSteps. Afterwards it reads the server's record of requests:
 * entries 1 to 12 must match the click features' exact sequence. Each platform's expected actions
 * must also appear somewhere in the record, since the two platforms differ in how taps, scrolls
 * and key presses reach the device.
 */
package com.prilelin.stepDefinitions;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.prilelin.cache.CacheManager;
import com.prilelin.enumerator.CachedVariable;
import com.prilelin.enumerator.PlatformName;
import com.prilelin.interactors.MobileAppInteractor;
import com.prilelin.stubs.AppiumStandIn;
import com.prilelin.support.Features;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * The mobile steps on the Appium stand-in, on an Android and an iOS screen. The session starts as
 * Hooks starts it behind the licence check; the stand-in's record shows what the device was asked.
 */
public class MobileStepsTest {

    @DataProvider
    public Object[][] platforms() {
        // Each row holds the platform name, which also picks the XML resource and the
        // PlatformName; the app capability; and record fragments, where for example Android
        // scrolls by text and presses key codes while iOS scrolls by direction.
        return new Object[][] {
                {"android", Map.of("appPackage", "com.shop"), List.of("click close|X", "tap 20,105",
                        "type Rome into home|Home cityRome", "scroll to Terms", "scroll to Alpha",
                        "scroll horizontally to Strip end", "scroll horizontally to Alpha",
                        "press 100,800 moveTo 1080,800 release", "terminate_app com.shop, activate_app com.shop, "
                                + "press_keycode 4, press_keycode 187, click snapshot, quit")},
                {"ios", Map.of("bundleId", "com.shop.ios"), List.of("click close|Close dialog", "tap 20,41",
                        "type Rome into home|Home city", "direction=up", "direction=down", "direction=left",
                        "direction=right", "press 36,288 moveTo 390,288 release", "terminate_app com.shop.ios, "
                                + "activate_app com.shop.ios, click Back|Back, activate_app com.shop.ios, quit")}};
    }

    @Test(dataProvider = "platforms")
    public void appIsDrivenThroughTheStandIn(String platform, Map<String, Object> app, List<String> expected)
            throws Exception {
        AppiumStandIn standIn = new AppiumStandIn(new String(
                getClass().getResourceAsStream("/mobile/" + platform + ".xml").readAllBytes(), StandardCharsets.UTF_8));
        String url = standIn.start(0);
        MobileAppInteractor interactor = new MobileAppInteractor();
        try {
            // PLATFORM_NAME is cached before the driver starts, from the upper-cased row name,
            // ANDROID or IOS.
            CacheManager.getInstance().put(CachedVariable.PLATFORM_NAME.toString(),
                    PlatformName.valueOf(platform.toUpperCase()));
            Map<String, Object> capabilities = new HashMap<>(app);
            capabilities.put("platformName", platform);
            interactor.initializeDriver(url, capabilities);
            BaseSteps.appInteractor = interactor;
            Features.check("mobile/click.feature", "mobile/fields.feature", "mobile/moves.feature");
        } finally {
            BaseSteps.appInteractor = null;
            interactor.closeDriver();
            standIn.stop();
        }
        List<String> record = standIn.record();
        // Entries 1 to 12 are checked in order; entry 0, before the first click, is left out.
        assertEquals(record.subList(1, 13), List.of("click betaVersion|Beta version", "click betaButton|Beta",
                "click gamma2|Gamma", "click betaVersion|Beta version", "click betaButton|Beta",
                "click boxChild|inner", "click outer|Box", "click name|Your name", "click afterName|Go",
                "click name|Your name", "click gamma2|Gamma", "click dup|Two"));
        for (String action : expected) {
            assertTrue(record.toString().contains(action), action + " in " + record);
        }
    }
}
