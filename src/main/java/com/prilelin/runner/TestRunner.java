/*
 * Runs Cucumber scenarios through TestNG, using glue from the hooks and step definition packages,
 * and lets one optional ICustomRunner implementation wrap the suite. A static block scans the
 * classpath once when the class loads and creates that implementation if it exists. The
 * @BeforeSuite and @AfterSuite methods then delegate to it; when there is none, both hooks only
 * log.
 */
package com.prilelin.runner;

import com.prilelin.exception.InitializationException;

import io.cucumber.testng.AbstractTestNGCucumberTests;
import io.cucumber.testng.CucumberOptions;
import io.github.classgraph.ClassGraph;
import io.github.classgraph.ScanResult;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;
import org.testng.annotations.AfterSuite;
import org.testng.annotations.BeforeSuite;

@CucumberOptions(
        glue = {"com.prilelin.hooks", "com.prilelin.stepDefinitions"}
        , monochrome = true
)
public class TestRunner extends AbstractTestNGCucumberTests {
    private static final Logger log = Logger.getLogger(TestRunner.class);
    // Stays null when no implementation is found, which is why both suite hooks check for null
    // before delegating.
    private static ICustomRunner _customRunner = null;

    static {
        log.info("Initializing testRunner");
        System.out.println("Initializing testRunner");
        List<Class<?>> _implementedRunners;
        // The scan result is closed by try-with-resources, so the classes must be loaded inside
        // this block, before it closes.
        try (ScanResult scanResult
                     = new ClassGraph().whitelistPackages("").scan()) {
            _implementedRunners = scanResult
                    .getClassesImplementing("com.prilelin.runner.ICustomRunner")
                    .loadClasses();
        }
        // Two or more implementations stop class loading, because the runner could not tell whose
        // hooks to call.
        if (_implementedRunners.size() > 1) {
            throw new InitializationException("ICustomRunner class can have only one implementation");
        } else if (_implementedRunners.size() == 1) {
            for (Class<?> _clazz : _implementedRunners) {
                try {
                    // Needs a no-argument constructor it can invoke; any reflective failure is
                    // rethrown as InitializationException without the original cause.
                    _customRunner = (ICustomRunner) _clazz.getDeclaredConstructor().newInstance();

                } catch (Exception e) {
                    throw new InitializationException(
                            "Unable to initialize, as customRunner " +
                                    "instantiation is failing"
                    );
                }
            }
        }
    }

    @BeforeSuite
    public void beforeSuite() throws IOException {
        log.info("Calling beforeSuite()");
        System.out.println("Calling beforeSuite()");
        if (_customRunner != null) {
            _customRunner.beforeSuite();
        }
    }

    @AfterSuite
    public void afterSuite() {
        log.info("Calling afterSuite()");
        System.out.println("Calling afterSuite()");
        if (_customRunner != null) {
            _customRunner.afterSuite();
        }
    }
}
