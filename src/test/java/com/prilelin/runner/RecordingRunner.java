package com.prilelin.runner;

import com.prilelin.cache.CacheManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The one ICustomRunner on the test classpath: it records each suite hook, with whether a value
 * the features save is in the cache yet.
 */
public class RecordingRunner implements ICustomRunner {
    public static final List<String> calls = new ArrayList<>();

    @Override
    public void beforeSuite() {
        calls.add("beforeSuite " + CacheManager.getInstance().containsKey("februaryDays"));
    }

    @Override
    public void afterSuite() {
        calls.add("afterSuite " + CacheManager.getInstance().containsKey("februaryDays"));
    }
}
