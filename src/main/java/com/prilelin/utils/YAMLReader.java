package com.prilelin.utils;

/**
 * Anchors the YAML property files: BaseSteps loads them through this class's class loader.
 */
public class YAMLReader {
    private YAMLReader() {
    }
}
