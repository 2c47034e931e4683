Feature: Scrolling and navigation on the web

  Scenario: scroll and swipe until a text shows
    When swipe left until screen contains "Strip end"
    And scroll down until screen contains "Bottom of the page"
    And wait 1 sec
    And read value from the element with id as "pos" and save it as "pos"
    Then check that variable "pos" is equals to "at bottom, strip at end"
    When scroll up until screen contains "Alpha" with exact phrase
    And swipe right until screen contains "Strip start"
    And wait 1 sec
    And read value from the element with id as "pos" and save it as "pos"
    Then check that variable "pos" is equals to "at top, strip at start"

  Scenario: relaunch reloads the page and go back returns to it
    When click on the element with id as "alpha"
    And relaunch the app
    Then check that screen contains "ready"
    When click "Next page"
    Then check that screen contains "Second page"
    When go back
    Then check that screen contains "Alpha"

  Scenario: restoring the app fails with "Restore operation is not supported"
    When restore the app to the foreground

  Scenario: tapping near a text fails with "Tap function is not supported"
    When tap near "Alpha" with offset x 5 and y 5

  Scenario: sliding fails with "Slide option is not supported"
    When slide the "volume" slider
