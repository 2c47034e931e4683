Feature: Fields and screen checks on a mobile app

  Scenario: enter into fields by text, by position, in focus and from a variable, then read them
    When enter "Ada" into "Your name"
    And enter "Paris" into the 2nd "city"
    And click "Home city"
    And enter "Rome"
    Then read value from the element with id as "name" and save it as "name"
    And read value from the element with id as "missing" or "work" and save it as "work"
    And read value from the element with id as "home" and save it as "home"
    And check that variable "name" is equals to "Ada"
    And check that variable "work" is equals to "Paris"
    And check that variable "home" contains "Rome"
    When enter variable "work" into "Ada"
    And read value from "Paris" and save it as "again"
    Then check that variable "again" is equals to "Paris"

  Scenario: the screen holds texts and buttons in their states
    Then check that screen contains "Alpha"
    And check that screen does not contain "Omega"
    And check that screen contains following
      | Alpha |
      | Gamma |
    And check that screen does not contain following
      | Omega |
    And check that button "Alpha" is enabled
    And check that button "Locked" is disabled
    When wait 1 sec
    And wait for "Terms"

  Scenario: a text that never shows fails with "Element is either not displayed or enabled"
    When wait for "Never shown"

  Scenario: reading an id that is missing, with its fallback, fails with "Element with either of the IDs [missing,absent] not found"
    Then read value from the element with id as "missing" or "absent" and save it as "nothing"

  Scenario: a text that is not there fails with "Element with textOmega is not displayed"
    Then check that screen contains "Omega"

  Scenario: a text that is there fails with "Element with textAlpha is displayed"
    Then check that screen does not contain "Alpha"

  Scenario: an enabled button fails with "Button with textAlpha is enabled"
    Then check that button "Alpha" is disabled
