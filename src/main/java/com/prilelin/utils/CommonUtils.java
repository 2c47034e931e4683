package com.prilelin.utils;

import com.prilelin.cache.CacheManager;

import java.math.BigDecimal;

public class CommonUtils {
    private CommonUtils() {
    }

    /**
     * Reads the condition's variable from the cache and compares it with the condition's value.
     * When both are numbers they compare as numbers, so 5 equals "5.0"; LessThan and GreaterThan
     * hold only for numbers. A missing variable compares as the text "null".
     */
    public static boolean evaluateCondition(Condition condition) {
        String actual = String.valueOf(CacheManager.getInstance().get(condition.getVariable()));
        String expected = condition.getValue();
        BigDecimal actualNumber = toNumber(actual);
        BigDecimal expectedNumber = toNumber(expected);
        boolean numeric = actualNumber != null && expectedNumber != null;
        switch (condition.getOperator()) {
            case Equals:
                return numeric ? actualNumber.compareTo(expectedNumber) == 0 : actual.equals(expected);
            case NotEquals:
                return numeric ? actualNumber.compareTo(expectedNumber) != 0 : !actual.equals(expected);
            case Contains:
                return actual.contains(expected);
            case LessThan:
                return numeric && actualNumber.compareTo(expectedNumber) < 0;
            case GreaterThan:
                return numeric && actualNumber.compareTo(expectedNumber) > 0;
            default:
                return false;
        }
    }

    private static BigDecimal toNumber(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
