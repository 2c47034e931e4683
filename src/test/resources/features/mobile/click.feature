Feature: Taps on a mobile app

  Scenario: click by text, exact phrase, position and relatives
    When click "Beta"
    And click "Beta" with exact phrase
    And click on the 2nd "Gamma"
    And click on the 1st next-sibling of the element with text "Alpha" with exact phrase
    And click on the 1st previous-sibling of the element with text "Gamma"
    And click on the 1st child of the element with text "Box"
    And click on the 1st parent of the element with text "inner"
    And click "Your name"
    And click on the 1st next-sibling of the element in focus
    And click on the 1st previous-sibling of the element in focus

  Scenario: click by id with a fallback and an index, by content-desc, and tap near a text
    When click on the element with id as "missing" or "gamma2"
    And click on the element with id as "dup" at index 1
    And click on the element contains desc as "Close dialog" at index 1
    And tap near "Alpha" with offset x 20 and y 5

  Scenario: a 2nd match where there is one fails with "Node not found"
    When click on the 2nd "Locked"

  Scenario: an id that is missing, with its fallback, fails with "Element with either of the IDs [missing,absent] not found"
    When click on the element with id as "missing" or "absent"
