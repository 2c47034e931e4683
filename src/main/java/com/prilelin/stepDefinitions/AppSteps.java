/*
 * Cucumber steps that relaunch the app, go back and bring it to the foreground by delegating to
 * the shared appInteractor, each skipped when isStepExecutable says no.
 */
package com.prilelin.stepDefinitions;

import io.cucumber.java.en.And;

public class AppSteps extends BaseSteps {

    public AppSteps() {
        super();
    }

    @And("relaunch the app")
    public void appRelaunch() throws InterruptedException {

        if (isStepExecutable()) {
            appInteractor.appRelaunch();
        }
    }

    @And("go back")
    public void goBack() throws UnsupportedOperationException {

        if (isStepExecutable()) {
            appInteractor.goBack();
        }
    }

    @And("restore the app to the foreground")
    public void userSwitchTheAppFromBackgroundToForeground() {
        if (isStepExecutable()) {
            appInteractor.restoreApp();
        }
    }
}
