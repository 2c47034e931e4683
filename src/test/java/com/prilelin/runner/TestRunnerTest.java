/*
 * Tests how TestRunner handles ICustomRunner implementations. Run in this JVM with TestNG over the
 * runner feature folder, RecordingRunner's beforeSuite must not yet see the value the features
 * save, and afterSuite must see it. Compiled with a second implementation in a child JVM, the run
 * must fail with an InitializationException.
 */
package com.prilelin.runner;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotEquals;
import static org.testng.Assert.assertTrue;

import com.prilelin.support.ChildJvm;

import java.nio.file.Files;
import java.util.List;

import org.testng.TestNG;
import org.testng.annotations.Test;

public class TestRunnerTest {

    @Test
    public void theCustomRunnerGetsTheSuiteHooksAroundTheFeatures() throws Exception {
        // The feature path goes in as a system property and is cleared in finally, so later tests
        // in this JVM choose their own.
        System.setProperty("cucumber.features", "src/test/resources/features/runner");
        TestNG testng = new TestNG(false);
        try {
            testng.setOutputDirectory(Files.createTempDirectory("testng").toString());
            testng.setTestClasses(new Class[] {TestRunner.class});
            testng.run();
        } finally {
            System.clearProperty("cucumber.features");
        }
        assertFalse(testng.hasFailure());
        // false then true shows that beforeSuite runs before the features save februaryDays and
        // afterSuite runs after them.
        assertEquals(RecordingRunner.calls, List.of("beforeSuite false", "afterSuite true"));
    }

    @Test
    public void twoCustomRunnersStopTheRunner() throws Exception {
        ChildJvm child = ChildJvm.runFeatures("classpath:features/noapp/checks.feature",
                "com.prilelin.runner.SecondRunner", String.join("\n",
                        "package com.prilelin.runner;",
                        "public class SecondRunner implements ICustomRunner {",
                        "    public void beforeSuite() {}",
                        "    public void afterSuite() {}",
                        "}"));
        assertTrue(child.output.contains("InitializationException: ICustomRunner class can have only one"), child.output);
        assertNotEquals(child.exitCode, 0, child.output);
    }
}
