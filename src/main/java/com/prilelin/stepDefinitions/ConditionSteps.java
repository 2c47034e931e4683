/*
 * Opens and closes conditional blocks: an if step pushes a Condition of variable name, Operator
 * constant and value onto the static Stack, and endif pops the latest one.
 */
package com.prilelin.stepDefinitions;

import com.prilelin.enumerator.Operator;
import com.prilelin.utils.Condition;
import com.prilelin.utils.Stack;

import io.cucumber.java.en.And;

import org.apache.log4j.Logger;

public class ConditionSteps extends BaseSteps {
    private static final Logger log = Logger.getLogger(ConditionSteps.class);
    @And("^if \"([^\"]*)\" \"([^\"]*)\" \"([^\"]*)\"$")
    public void addCondition(String variable, String op, String val){
        // Operator.valueOf throws for an unknown operator name.
        Stack.push(new Condition(variable, Operator.valueOf(op), val));
        log.info("Elements in the stack: " + Stack.peekAll());
    }

    @And("endif")
    public void removeCondition(){
        Stack.pop();
        log.info("Elements in the stack: " + Stack.peekAll());
    }
}
