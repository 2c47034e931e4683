Feature: Fields and screen checks on the web

  Scenario: enter into fields by label, by position, in focus and from a variable, then read them
    When enter "Ada" into "Your name"
    And enter "Paris" into the 2nd "city"
    And click "Home city"
    And enter "Rome"
    Then read value from "Your name" and save it as "name"
    And read value from "Work city" and save it as "work"
    And read value from "Home city" and save it as "home"
    And check that variable "name" is equals to "Ada"
    And check that variable "work" is equals to "Paris"
    And check that variable "home" is equals to "Rome"
    When enter variable "work" into "Your name"
    And read value from "Your name" and save it as "name"
    Then check that variable "name" is equals to "Paris"
    When click on the element with id as "alpha"
    And read value from the element with id as "missing" or "log" and save it as "last"
    Then check that variable "last" is equals to "clicked alpha"

  Scenario: the screen holds texts and buttons in their states
    Then check that screen contains "Bottom of the page"
    And check that screen does not contain "Omega"
    And check that screen contains following
      | Alpha      |
      | Your name  |
    And check that screen does not contain following
      | Omega |
      | Delta |
    And check that button "Alpha" is enabled
    And check that button "Locked" is disabled
    When wait 1 sec
    And wait for "Arrived late" with exact phrase
    And wait for "Arrived"

  Scenario: a text that never shows fails with "Element with text 'Never shown' is not found or visible"
    When wait for "Never shown"

  Scenario: a text that is not there fails with "Element with textOmega is not displayed"
    Then check that screen contains "Omega"

  Scenario: a text that is there fails with "Element with textAlpha is displayed"
    Then check that screen does not contain "Alpha"

  Scenario: an enabled button fails with "Button with textAlpha is enabled"
    Then check that button "Alpha" is disabled
