package com.prilelin.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for managing a registry of subroutines, each with its own name and associated steps
 */
public class SubroutineRegistry {
    private SubroutineRegistry() {
    }

    /**
     * Shared by all callers. Saving an existing name replaces its steps, an unknown name returns
     * null, and the list is kept as passed.
     */
    private static Map<String, List<String>> subroutines = new HashMap<>();

    public static void saveSubroutine(String name, List<String> steps) {
        subroutines.put(name, steps);
    }

    public static List<String> getSubroutine(String name) {
        return subroutines.get(name);
    }
}
