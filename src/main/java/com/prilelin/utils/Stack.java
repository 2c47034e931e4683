package com.prilelin.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The open "if" conditions of the run, the newest last.
 */
public class Stack {
    private static final List<Condition> conditions = new ArrayList<>();

    private Stack() {
    }

    public static void push(Condition condition) {
        conditions.add(condition);
    }

    public static Condition pop() {
        return conditions.remove(conditions.size() - 1);
    }

    /**
     * A copy of the open conditions, from the oldest to the newest.
     */
    public static List<Condition> peekAll() {
        return new ArrayList<>(conditions);
    }

    public static boolean isEmpty() {
        return conditions.isEmpty();
    }
}
