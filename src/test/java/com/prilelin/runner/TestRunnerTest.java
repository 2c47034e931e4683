package com.prilelin.runner;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertFalse;
import static org.testng.Assert.assertNotEquals;
import static org.testng.Assert.assertTrue;

import com.prilelin.support.ChildJvm;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.testng.TestNG;
import org.testng.annotations.Test;

public class TestRunnerTest {

    @Test
    public void theCustomRunnerGetsTheSuiteHooksAroundTheFeatures() throws Exception {
        Path features = Files.createTempDirectory("features");
        Files.writeString(features.resolve("runner.feature"), String.join("\n",
                "Feature: runner",
                "  Scenario: a step that saves a value",
                "    Given calculate days between \"2024-02-01\" and \"2024-03-01\" and store in \"febDays\""));
        System.setProperty("cucumber.features", features.toString());
        TestNG testng = new TestNG(false);
        try {
            testng.setOutputDirectory(features.resolve("testng").toString());
            testng.setTestClasses(new Class[] {TestRunner.class});
            testng.run();
        } finally {
            System.clearProperty("cucumber.features");
        }
        assertFalse(testng.hasFailure());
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
