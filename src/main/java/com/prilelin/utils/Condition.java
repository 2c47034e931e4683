package com.prilelin.utils;

import com.prilelin.enumerator.Operator;

/**
 * A condition on a cached variable: its value compared by the operator with the given value.
 */
public class Condition {
    private final String variable;
    private final Operator operator;
    private final String value;

    public Condition(String variable, Operator operator, String value) {
        this.variable = variable;
        this.operator = operator;
        this.value = value;
    }

    public String getVariable() {
        return variable;
    }

    public Operator getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return variable + " " + operator + " " + value;
    }
}
