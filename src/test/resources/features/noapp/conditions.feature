Feature: Conditions gate the steps up to their endif

  Scenario: a false condition skips the gated steps, nested ones included, and a true one runs them
    Given calculate days between "2024-01-01" and "2024-01-31" and store in "days"
    And if "days" "Equals" "30"
    And extract substring from "days" starting at position 0 and ending at position 2 and save it as "ran"
    And if "days" "GreaterThan" "31"
    And check that variable "days" is equals to "999"
    And extract substring from "days" starting at position 0 and ending at position 1 and save it as "skipped"
    And endif
    And check that variable "days" is numerically less than "31"
    And endif
    And if "days" "NotEquals" "30"
    And check that variable "days" is equals to "999"
    And endif
    Then check that variable "ran" is equals to "30"
    And check that variable "skipped" is equals to "null"

  Scenario: an operator that is not an Operator name fails with "No enum constant"
    Given if "days" "Bigger" "3"
