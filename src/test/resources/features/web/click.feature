Feature: Clicks on the web

  Scenario: click by text, tag, class, exact phrase and position
    When click "Beta"
    Then check that screen contains "clicked betaVersion"
    When click "Beta" with exact phrase
    Then check that screen contains "clicked betaSpan"
    When click "Beta" inside button with exact phrase
    Then check that screen contains "clicked betaButton"
    When click "Beta" with class "primary"
    Then check that screen contains "clicked betaButton"
    When click on the 2nd "Gamma"
    Then check that screen contains "clicked gamma2"
    When click "Qty" inside input with class "big" with exact phrase
    Then check that screen contains "clicked qtyBig"
    When click "siz" inside select with class "big"
    Then check that screen contains "clicked sizeBig"
    When click "Qt" inside input with class "big"
    Then check that screen contains "clicked qtyBig"
    When click "Map" inside iframe with class "big"
    Then check that screen contains "clicked mapBig"

  Scenario: click relatives of a text and of the element in focus
    When click on the 1st next-sibling of the element with text "Beta" with exact phrase
    Then check that screen contains "clicked betaButton"
    When click on the 1st next-sibling of the element with text "Alpha" with exact phrase
    Then check that screen contains "clicked betaVersion"
    When click on the 2nd previous-sibling of the element with text "Gamma"
    Then check that screen contains "clicked betaSpan"
    When click on the 1st child of the element with text "Box"
    Then check that screen contains "clicked boxChild"
    When click on the 1st parent of the element with text "inner"
    Then check that screen contains "clicked outer"
    When click "Your name"
    And click on the 1st next-sibling of the element in focus
    Then check that screen contains "clicked afterName"
    When click on the 1st previous-sibling of the element in focus
    Then check that screen contains "clicked name"

  Scenario: click by id, data-id and index, and by aria-label
    When click on the element with id as "alpha"
    Then check that screen contains "clicked alpha"
    When click on the element with id as "saveBtn"
    Then check that screen contains "clicked save"
    When click on the element with id as "dup" at index 1
    Then check that screen contains "clicked dup two"
    When click on the element contains desc as "Close dialog"
    Then check that screen contains "clicked close"
    When click on the element with id as "missing" or "alpha"
    Then check that screen contains "clicked alpha"
