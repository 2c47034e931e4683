Feature: Variable checks

  Scenario: contains either of, contains, numeric comparisons, equals and not equals
    Then check that variable "status" contains either of the following with exact phrase
      | pending |
      | shipped |
    And check that variable "status" contains either of the following
      | none |
      | hip  |
    And check that variable "status" contains "ship"
    And check that variable "amount" is numerically less than "2000"
    And check that variable "amount" is numerically greater than "1000"
    And check that variable "amount" is equals to "1250.5"
    And check that variable "status" is not equals to "pending"
    And check that variable "amount" is not equals to "1250"
    And check that variable "amount" contains "250"
    Given calculate days between "2020-01-01" and "2024-01-01" and store in "fourYears"
    And calculate days between "2024-01-02" and "2024-01-01" and store in "backwards"
    Then check that variable "fourYears" is numerically greater than "1000"
    And check that variable "backwards" is numerically less than "0"

  Scenario: one failing comparison fails with "Comparison failed"
    Then check that variable "status" contains "ship"
    And check that variable "amount" is numerically greater than "5000"

  Scenario: a value that is none of the exact phrases fails with "does not have the value"
    Then check that variable "status" contains either of the following with exact phrase
      | ship    |
      | pending |
