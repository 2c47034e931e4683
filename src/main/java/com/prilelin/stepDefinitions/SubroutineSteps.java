/*
 * Saves a named list of step lines from a doc string and later replays it. On replay, each line
 * loses its Gherkin keyword, and the remaining step text is invoked through CucumberStepInvoker
 * with the glue packages from TestRunner's @CucumberOptions. The create step must run before the
 * execute step for the same name. Neither step checks isStepExecutable().
 */
package com.prilelin.stepDefinitions;

import com.prilelin.cache.SubroutineRegistry;
import com.prilelin.runner.TestRunner;
import com.prilelin.utils.CucumberStepInvoker;

import io.cucumber.docstring.DocString;
import io.cucumber.java.en.And;
import io.cucumber.testng.CucumberOptions;

import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

public class SubroutineSteps extends BaseSteps {

    private static final Logger log = Logger.getLogger(SubroutineSteps.class);

    @And("^create sub-routine \"([^\"]*)\" with the following steps:$")
    public void create_subroutine(String subroutineName, DocString steps) {

        // Splitting is on "\n" only, so each line keeps any leading spaces or trailing "\r" it had
        // in the doc string.
        List<String> stepsBlock = Arrays.asList(steps.getContent().split("\n"));

        SubroutineRegistry.saveSubroutine(subroutineName, stepsBlock);

        log.info("Subroutine '" + subroutineName + "' created with the following steps:");

        for (String step : stepsBlock) {
            log.info(step);
        }

    }

    @And("^execute sub-routine \"([^\"]*)\"$")
    public void execute_subroutine(String subroutineName) {

        List<String> steps = SubroutineRegistry.getSubroutine(subroutineName);

        if (steps == null) {
            throw new IllegalArgumentException("Subroutine '" + subroutineName + "' does not exist.");
        }

        // The glue packages are read once per execution from TestRunner and reused for every line.
        String[] gluePackages = getGluePackages(TestRunner.class);

        for (String step : steps) {
            log.info("Executing step: " + step);

            // Strip the Gherkin keyword before invoking the step
            if (step.startsWith("Given")) {
                // "Given" is five characters, e.g. "Given wait 2 secs" becomes "wait 2 secs"; a
                // line starting with spaces, "But", "*" or nothing is skipped without a log of the
                // skip.
                CucumberStepInvoker.invokeStep(step.substring(5).trim(), gluePackages);
            } else if (step.startsWith("When") || step.startsWith("Then")) {
                // "When" and "Then" are both four characters long.
                CucumberStepInvoker.invokeStep(step.substring(4).trim(), gluePackages);
            } else if (step.startsWith("And")) {
                // "And" is three characters long.
                CucumberStepInvoker.invokeStep(step.substring(3).trim(), gluePackages);
            }
        }

    }

    private String[] getGluePackages(Class<?> clazz) {

        if (clazz.isAnnotationPresent(CucumberOptions.class)) {

            CucumberOptions cucumberOptions = clazz.getAnnotation(CucumberOptions.class);

            // glue() returns the package names listed in the runner's annotation, which
            // CucumberStepInvoker searches for matching step definitions.
            return cucumberOptions.glue();

        }

        return new String[0]; // Return an empty array if CucumberOptions annotation is not present

    }

}
