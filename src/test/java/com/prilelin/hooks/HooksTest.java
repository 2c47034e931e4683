/*
 * Tests Hooks' session lifecycle in two ways. One test compiles a UserHooks class into a child JVM
 * and checks that the run stops once the licence key has been asked for. The others reach Hooks'
 * private static fields and methods by reflection and install a dynamic proxy of ICustomHooks as
 * the custom hooks. They then check what lands in the cache, which interactor is built and the
 * order of callbacks. AppiumStandIn serves the mobile session, and the AfterMethod resets the
 * Hooks and BaseSteps statics and the scenario-start callback between tests.
 */
package com.prilelin.hooks;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertTrue;
import static org.testng.Assert.expectThrows;

import com.prilelin.cache.CacheManager;
import com.prilelin.enumerator.Platform;
import com.prilelin.enumerator.PlatformName;
import com.prilelin.exception.UnsupportedPlatformException;
import com.prilelin.exception.UnsupportedPlatformNameException;
import com.prilelin.interactors.AppInteractor;
import com.prilelin.interactors.MobileAppInteractor;
import com.prilelin.interactors.WebAppInteractor;
import com.prilelin.stepDefinitions.BaseSteps;
import com.prilelin.stubs.AppiumStandIn;
import com.prilelin.support.ChildJvm;
import com.prilelin.support.Features;

import io.cucumber.java.Scenario;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * The session lifecycle in Hooks. Past the licence check, which refuses every key, the tests run
 * the rest of Hooks' own code with a custom-hooks proxy set into Hooks.
 */
public class HooksTest {
    /**
     * The names of the proxy methods in call order, filled by the proxy; scenario callbacks also
     * add the scenario name.
     */
    private final List<String> calls = new ArrayList<>();
    private AppiumStandIn standIn;

    /**
     * alwaysRun makes a failed test still clear the statics, so the next test does not start with
     * its proxy and interactor in place.
     */
    @AfterMethod(alwaysRun = true)
    public void leaveNoCustomHooks() throws Exception {
        setStatic("_customHooks", null);
        setStatic("appInteractor", null);
        setStatic("driverManager", null);
        BaseSteps.appInteractor = null;
        Features.onScenarioStart = () -> { };
        calls.clear();
        // Only tests that call startStandIn set standIn; stopping it here also covers tests that
        // fail before their end.
        if (standIn != null) {
            standIn.stop();
            standIn = null;
        }
    }

    @Test
    public void theLicenceCheckEndsTheRunBeforeAnySetUp() throws Exception {
        // Builds a one-scenario feature in a temporary directory; its single step only generates
        // and saves a value.
        Path features = Files.createTempDirectory("licence");
        Files.writeString(features.resolve("a.feature"), "Feature: a\n  Scenario: b\n"
                + "    Given generate \"[a-z]{3}\" and save it as \"code\"\n");
        StringBuilder source = new StringBuilder("package com.prilelin.hooks;\n"
                + "public class UserHooks implements ICustomHooks {\n"
                + "  public String setLicenseKey() { System.out.println(\"ASKED_FOR_KEY\"); return \"KEY-1\"; }\n"
                + "  public java.util.Map<String, String> storeEnvironmentProperties() {"
                + " System.out.println(\"FILLED_CACHE\"); return java.util.Map.of(); }\n"
                + "  public String setUrl() { System.out.println(\"STARTED_DRIVER\"); return null; }\n"
                + "  public void initialize() { System.out.println(\"CUSTOM_INITIALIZE\"); }\n");
        // Each ICustomHooks method that the source does not already define gets an empty body,
        // void or returning null, so the generated class implements the whole interface. A method
        // with one parameter is given a Scenario parameter.
        for (Method method : ICustomHooks.class.getMethods()) {
            if (!source.toString().contains(" " + method.getName() + "(")) {
                source.append("  public ").append(method.getReturnType().getName()).append(' ')
                        .append(method.getName())
                        .append(method.getParameterCount() == 1 ? "(io.cucumber.java.Scenario s)" : "()")
                        .append(method.getReturnType() == void.class ? " {}\n" : " { return null; }\n");
            }
        }
        // Runs the features with UserHooks as the custom hooks in a separate JVM, so that run's
        // Hooks statics are not this JVM's.
        ChildJvm child = ChildJvm.runFeatures(features.toString(), "com.prilelin.hooks.UserHooks", source + "}\n");
        // The run exits with 0 although the licence check stops it; the printed markers show that
        // the key was asked for, but no later hook and no afterSuite line printed.
        assertEquals(child.exitCode, 0, child.output);
        assertTrue(child.output.contains("ASKED_FOR_KEY"), child.output);
        for (String notReached : List.of("FILLED_CACHE", "STARTED_DRIVER", "CUSTOM_INITIALIZE", "afterSuite")) {
            assertFalse(child.output.contains(notReached), notReached + " in " + child.output);
        }
    }

    @Test
    public void theSetUpBehindTheLicenceFillsTheCacheAndStartsTheDriver() throws Throwable {
        startStandIn();
        // The proxy answers setPlatformName with ANDROID and setUrl with the URL of the started
        // AppiumStandIn.
        setStatic("_customHooks", customHooks(PlatformName.ANDROID, null));
        invokeStatic("addDataInTheCache");
        CacheManager cache = CacheManager.getInstance();
        // storeEnvironmentProperties returns PLATFORM as "overwritten", yet PLATFORM ends as
        // Platform.MOBILE, so the value from setPlatform wins over the properties map.
        assertEquals(cache.get("ENVIRONMENT"), "uat");
        assertEquals(cache.get("PLATFORM"), Platform.MOBILE);
        assertEquals(cache.get("PLATFORM_NAME"), PlatformName.ANDROID);
        assertEquals(cache.get("TODAYS_DATE"), LocalDate.now().toString());
        startDriverAsHooksDoes();
        assertTrue(getStatic("appInteractor") instanceof MobileAppInteractor);
        assertEquals(BaseSteps.appInteractor, getStatic("appInteractor"));
        assertEquals(standIn.record(), List.of("new session android"));
        // addDataInTheCache asks for the properties, platform and platform name, then
        // startDriverAsHooksDoes asks for setUrl and setDesiredCapabilities and calls initialize
        // last.
        assertEquals(calls, List.of("storeEnvironmentProperties", "setPlatform", "setPlatformName", "setUrl",
                "setDesiredCapabilities", "initialize"));

        // With CHROME there is no URL and only instantiateInteractor runs, so no browser starts.
        // setPlatform still answers MOBILE, so the web interactor follows from the platform name.
        setStatic("_customHooks", customHooks(PlatformName.CHROME, null));
        invokeStatic("addDataInTheCache");
        invokeStatic("instantiateInteractor");
        assertTrue(getStatic("appInteractor") instanceof WebAppInteractor);

        // The proxy's IllegalStateException from setPlatform, or from setPlatformName, comes out
        // of addDataInTheCache as the matching unsupported-platform exception.
        setStatic("_customHooks", customHooks(null, "setPlatform"));
        expectThrows(UnsupportedPlatformException.class, () -> invokeStatic("addDataInTheCache"));
        setStatic("_customHooks", customHooks(null, "setPlatformName"));
        expectThrows(UnsupportedPlatformNameException.class, () -> invokeStatic("addDataInTheCache"));
    }

    @DataProvider
    public Object[][] reportFolders() {
        // One case uses a new report folder named with nanoTime, so repeated runs never find it
        // already there; the other passes null.
        return new Object[][] {{"test-output/report-" + System.nanoTime()}, {null}};
    }

    /** With no report folder, nor test-output itself, the screenshot goes to test-output. */
    @Test(dataProvider = "reportFolders")
    public void scenariosGetTheCallbacksAScreenshotOnFailureAndTheSessionEnds(String reportFolder) throws Throwable {
        startStandIn();
        setStatic("_customHooks", customHooks(PlatformName.ANDROID, null));
        invokeStatic("addDataInTheCache");
        startDriverAsHooksDoes();
        Object custom = getStatic("_customHooks");
        // The BeforeAll hook is the licence check, so the custom hooks join once it has run.
        setStatic("_customHooks", null);
        // Features.onScenarioStart puts the proxy back when a scenario starts.
        Features.onScenarioStart = () -> setStaticUnchecked("_customHooks", custom);
        File report = new File((reportFolder != null ? reportFolder : "test-output") + "/ExtentReport");
        // A given folder must be new, because mkdirs returns false when it already exists; with
        // none, test-output is deleted so the screenshot read below can only come from this run.
        if (reportFolder != null) {
            assertTrue(report.mkdirs());
        } else {
            FileUtils.deleteDirectory(new File("test-output"));
        }
        calls.clear();
        Features.ATTACHMENTS.clear();

        Features.check("hooks/scenarios.feature");

        // The screenshot is named after the scenario with spaces turned to underscores, here
        // a_failing_scenario_fails_with_"Comparison_failed".
        String failing = "a failing scenario fails with \"Comparison failed\"";
        String screenshot = failing.replace(' ', '_');
        // Each scenario gets beforeScenario and beforeSuccessScenario, then afterScenario and
        // either afterSuccessScenario or afterFailedScenario by outcome; terminate comes once at
        // the end and finds the session already closed.
        assertEquals(calls, List.of(
                "beforeScenario a passing scenario", "beforeSuccessScenario a passing scenario",
                "afterScenario a passing scenario", "afterSuccessScenario a passing scenario",
                "beforeScenario " + failing, "beforeSuccessScenario " + failing,
                "afterScenario " + failing, "afterFailedScenario " + failing,
                "terminate, session open: false"));
        byte[] png = Files.readAllBytes(report.toPath().resolve(screenshot + ".png"));
        // Bytes 1 to 3 of a PNG file are the letters PNG, after one leading non-ASCII byte.
        assertEquals(new String(png, 1, 3, StandardCharsets.US_ASCII), "PNG");
        assertEquals(Features.ATTACHMENTS, List.of(screenshot));
        assertTrue(standIn.record().contains("quit"));
    }

    private void startStandIn() throws Exception {
        // The Android screen XML from the test resources is the screen the server serves.
        standIn = new AppiumStandIn(new String(
                getClass().getResourceAsStream("/mobile/android.xml").readAllBytes(), StandardCharsets.UTF_8));
    }

    /** What Hooks.initialize does after the licence check and the cache. */
    private void startDriverAsHooksDoes() throws Throwable {
        ICustomHooks custom = (ICustomHooks) getStatic("_customHooks");
        invokeStatic("instantiateInteractor");
        AppInteractor<?> interactor = (AppInteractor<?>) getStatic("appInteractor");
        // Arguments are evaluated left to right, so setUrl is asked before setDesiredCapabilities,
        // matching the order the first lifecycle test asserts.
        setStatic("driverManager", interactor.initializeDriver(custom.setUrl(), custom.setDesiredCapabilities()));
        // Steps reach the interactor through BaseSteps.appInteractor.
        BaseSteps.appInteractor = interactor;
        custom.initialize();
    }

    private ICustomHooks customHooks(PlatformName platformName, String failing) throws Exception {
        // Only ANDROID starts AppiumStandIn and takes its URL; any other name gets a null URL.
        String url = platformName == PlatformName.ANDROID ? standIn.start(0) : null;
        return (ICustomHooks) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ICustomHooks.class},
                (proxy, method, args) -> {
                    String name = method.getName();
                    // failing names the one method that throws; with null, no method name equals
                    // it and nothing throws.
                    if (name.equals(failing)) {
                        throw new IllegalStateException("unsupported");
                    }
                    // terminate records whether the AppiumStandIn session is still open at the
                    // moment it is called.
                    if (name.equals("terminate")) {
                        calls.add("terminate, session open: " + standIn.isSessionOpen());
                        return null;
                    }
                    // A proxy receives null args for a method with no parameters, so only the
                    // scenario callbacks add a scenario name to their entry.
                    calls.add(args != null ? name + " " + ((Scenario) args[0]).getName() : name);
                    switch (name) {
                        case "storeEnvironmentProperties":
                            return Map.of("ENVIRONMENT", "uat", "PLATFORM", "overwritten");
                        case "setPlatform":
                            return Platform.MOBILE;
                        case "setPlatformName":
                            return platformName;
                        case "setUrl":
                            return url;
                        case "setDesiredCapabilities":
                            return Map.of("platformName", "android", "appPackage", "com.shop");
                        default:
                            return null;
                    }
                });
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = Hooks.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object getStatic(String name) throws Exception {
        return field(name).get(null);
    }

    private static void setStatic(String name, Object value) throws Exception {
        field(name).set(null, value);
    }

    private static void setStaticUnchecked(String name, Object value) {
        try {
            setStatic(name, value);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Rethrows the method's own exception, so expectThrows sees, for example,
     * UnsupportedPlatformException rather than InvocationTargetException.
     */
    private static void invokeStatic(String name) throws Throwable {
        Method method = Hooks.class.getDeclaredMethod(name);
        method.setAccessible(true);
        try {
            method.invoke(null);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
