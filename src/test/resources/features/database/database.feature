Feature: Database steps on ${db}

  Scenario: connect, query with parameters, validate the rows and disconnect
    Given connect to the database "${db}" using the following credentials and save it as "conn"
      | url    | username | password |
      | ${url} | tester   | secret   |
    When execute the query "SELECT name, qty FROM items WHERE qty > $1 AND name <> '$2' ORDER BY qty" using following parameters on the connection "conn" and save the results as "rows"
      | param:min  | 2    |
      | param:skip | sofa |
    Then validate that all "qty" attribute in the result set "rows" GreaterThan "2"
    And validate that all "qty" attribute in the result set "rows" LessThan "13"
    And validate that all "name" attribute in the result set "rows" NotEquals "sofa"
    And validate that at-least one "name" attribute in the result set "rows" Equals "desk"
    And validate that at-least one "name" attribute in the result set "rows" Contains "amp"
    And validate that at-least one "qty" attribute in the result set "rows" Equals "12"
    When execute the query "SELECT name FROM items" on the connection "conn" and save the results as "all"
    Then validate that at-least one "name" attribute in the result set "all" Equals "sofa"
    And disconnect the database connection "conn"

  Scenario: a numeric column where one row breaks "all" fails with "Assertion failed for the attribute qty"
    Then validate that all "qty" attribute in the result set "rows" LessThan "10"

  Scenario: a text column where no row holds fails with "Assertion failed for the attribute name"
    Then validate that at-least one "name" attribute in the result set "rows" Contains "sofa"
