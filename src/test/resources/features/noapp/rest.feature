Feature: REST requests

  Scenario: a request with headers, path parameters and a JSON body is sent and its response checked
    Given compose a post request to "http://localhost:$1/orders/$2/items/$3" with headers
      | X-Trace          | trace-1       |
      | header:auth      | Authorization |
      | param-var:port   | apiPort       |
      | param:order      | 7             |
      | param-var:item   | itemName      |
    And with the below JSON request
      """
      {"name": "lamp", "colour": "blue"}
      """
    When execute and save the response as "response"
    Then check that response "response" has "200" as status code
    And check that API response "response" contains "POST" at "$.method"
    And check that API response "response" contains "/orders/7/items/desk" at "$.path"
    And check that API response "response" contains "trace-1" at "$.headers.X-trace"
    And check that API response "response" contains "Bearer abc" at "$.headers.Authorization"
    And check that API response "response" contains "blue" at "$.body.colour"

  Scenario: a wrong status code fails with "does not have the status code as 201"
    Given compose a get request to "http://localhost:$1/orders" with headers
      | param-var:port | apiPort |
    When execute and save the response as "response"
    Then check that response "response" has "201" as status code

  Scenario: a name that holds no response fails with "nothing does not hold a response"
    Then check that response "nothing" has "200" as status code

  Scenario: steps inside a false condition send and check nothing
    Given if "apiPort" "Equals" "0"
    And compose a get request to "http://localhost:$1/skipped" with headers
      | param-var:port | apiPort |
    When execute and save the response as "notSent"
    Then check that API response "response" contains "nothing" at "$.method"
    And endif
    And check that variable "notSent" is equals to "null"
