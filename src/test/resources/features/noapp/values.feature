Feature: Generated values, dates and strings

  Scenario: generate a value from a pattern and save it
    Given generate "[a-z]{8}" and save it as "code"
    And generate "\d{5}" and save it as "pin"
    Then extract substring from "code" using the pattern "^[a-z]{8}$" and save it as "codeMatch"
    And extract substring from "pin" using the pattern "^\d{5}$" and save it as "pinMatch"

  Scenario: dates are counted, formatted and adjusted
    Given calculate days between "2024-01-01" and "2024-03-01" and store in "span"
    Then check that variable "span" is equals to "60"
    When save "start" as "dd/MM/yyyy" in "formatted"
    Then check that variable "formatted" is equals to "31/01/2024"
    When adjust 1 month to "start" and save as "nextMonth"
    And adjust 10 days to "start" and save as "later"
    And adjust 2 weeks from "start" and save as "earlier"
    And adjust 1 year from "start" and save as "lastYear"
    Then check that variable "nextMonth" is equals to "2024-02-29"
    And check that variable "later" is equals to "2024-02-10"
    And check that variable "earlier" is equals to "2024-01-17"
    And check that variable "lastYear" is equals to "2023-01-31"

  Scenario: a substring by positions and the first match of a pattern
    When extract substring from "text" starting at position 6 and ending at position 10 and save it as "orderId"
    And extract substring from "text" using the pattern "\d+ \w+" and save it as "matched"
    Then check that variable "orderId" is equals to "4711"
    And check that variable "matched" is equals to "4711 shipped"

  Scenario: a position past the end fails with "Invalid positions"
    When extract substring from "text" starting at position 6 and ending at position 99 and save it as "orderId"

  Scenario: a pattern that matches nothing fails with "No match found"
    When extract substring from "text" using the pattern "x{3}" and save it as "matched"
