Feature: Sub-routines

  Scenario: a sub-routine whose steps take arguments runs and leaves its results in the cache
    Given create sub-routine "february" with the following steps:
      """
      Given calculate days between "2024-02-01" and "2024-03-01" and store in "febSpan"
      And extract substring from "febSpan" starting at position 0 and ending at position 2 and save it as "febDays"
      """
    When execute sub-routine "february"
    Then check that variable "febDays" is equals to "29"

  Scenario: an unknown sub-routine fails with "does not exist"
    When execute sub-routine "nothing"

  Scenario: a line that matches no step fails with "No step definition matches"
    Given create sub-routine "broken" with the following steps:
      """
      When fly to the moon
      """
    When execute sub-routine "broken"
