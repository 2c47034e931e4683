Feature: An example that needs no app

  Scenario: count the days of February 2024 and check them
    Given calculate days between "2024-02-01" and "2024-03-01" and store in "febDays"
    And extract substring from "febDays" starting at position 0 and ending at position 2 and save it as "februaryDays"
    Then check that variable "februaryDays" is equals to "29"
