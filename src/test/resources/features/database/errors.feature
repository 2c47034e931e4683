Feature: Database errors

  Scenario: an unsupported type fails with "Unsupported database type: oracle"
    Given connect to the database "oracle" using the following credentials and save it as "conn"
      | url                      | username | password |
      | jdbc:oracle:thin:@nowhere | tester   | secret   |

  Scenario: wrong credentials fail: fails with "Failed to connect to the postgresql database"
    Given connect to the database "postgresql" using the following credentials and save it as "conn"
      | url                                      | username | password |
      | jdbc:postgresql://localhost:5432/testdb  | tester   | wrong    |

  Scenario: the sqlserver driver loads, and no server answers: fails with "Failed to connect to the sqlserver database"
    Given connect to the database "sqlserver" using the following credentials and save it as "conn"
      | url                                                     | username | password |
      | jdbc:sqlserver://localhost:1433;databaseName=testdb;loginTimeout=2 | tester   | secret   |

  Scenario: a bad query fails with "Failed to execute query: SELECT nothing FROM nowhere"
    Given connect to the database "mysql" using the following credentials and save it as "conn"
      | url                                 | username | password |
      | jdbc:mysql://localhost:3306/testdb  | tester   | secret   |
    When execute the query "SELECT nothing FROM nowhere" on the connection "conn" and save the results as "rows"
