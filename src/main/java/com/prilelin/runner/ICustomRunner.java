package com.prilelin.runner;

/**
 * Suite hooks; TestRunner instantiates at most one implementation of this.
 */
public interface ICustomRunner {
    //provides the implementation prior to triggering the suite
    void beforeSuite();

    //provides the implementation after triggering the suite
    void afterSuite();
}
