Feature: Scrolling, sliding and the app's lifecycle on a mobile app

  Scenario: scroll and swipe until a text shows, and slide a slider
    When scroll down until screen contains "Terms"
    And scroll up until screen contains "Alpha" with exact phrase
    And swipe left until screen contains "Strip end"
    And swipe right until screen contains "Alpha"
    And slide the "volume" slider
    Then check that screen contains "Terms"

  Scenario: relaunch, go back and restore the app
    When relaunch the app
    And go back
    And restore the app to the foreground
