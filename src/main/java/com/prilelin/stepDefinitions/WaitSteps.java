/*
 * Two steps that hand fixed-time and text-based waits to appInteractor, each only when
 * isStepExecutable() is true.
 */
package com.prilelin.stepDefinitions;

import io.cucumber.java.en.And;

public class WaitSteps extends BaseSteps {

    /**
     * Both "wait 3 sec" and "wait 3 secs" match, and the number is passed to waitFor.
     */
    @And("^wait (\\d+) (?:sec|secs)$")
    public void wait(int sec) throws InterruptedException {
        if (isStepExecutable()) {
            appInteractor.waitFor(sec);
        }
    }

    @And("^wait for \"([^\"]*)\"( with exact phrase)?$")
    public void waitFor(String elementText, String exact) {
        if (isStepExecutable()) {

            // The " with exact phrase" suffix, when present, makes the text match exact.
            if (exact != null) {
                appInteractor.waitForText(elementText, true);
            } else {
                appInteractor.waitForText(elementText, false);
            }

        }
    }

}
