Feature: Scenario callbacks

  Scenario: a passing scenario
    Given calculate days between "2024-01-01" and "2024-01-02" and store in "oneDay"

  Scenario: a failing scenario fails with "Comparison failed"
    Then check that variable "oneDay" is equals to "2"
