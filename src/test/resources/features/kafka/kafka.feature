Feature: Kafka events

  Scenario: an event published with a parameter is consumed by a regex and saved
    Given connect to the Kafka broker "${broker}" using "tester" and "secret" as producer and save it as "producer"
    And connect to the Kafka broker "${broker}" using "tester" and "secret" as consumer with "orders-group" and save it as "consumer"
    When publish an event with key "order-1" and value "order $1 created" to topic "orders" using "producer"
      | param:id | 4711 |
    And publish an event with key "order-2" and value "order 4712 created" to topic "orders" using "producer"
      | none | none |
    Then consume an event from topic "orders" that matches "order \d+ created" and save it as "event" within 5 secs using "consumer" and close connection
      | none | none |
    And check that variable "event" is equals to "order 4711 created"

  Scenario: a consumer without a group finds the event too
    Given connect to the Kafka broker "${broker}" using "tester" and "secret" as consumer and save it as "anyGroup"
    Then consume an event from topic "orders" that matches "4711" and save it as "again" within 5 secs using "anyGroup"
      | none | none |
    And check that variable "again" is equals to "order 4711 created"

  Scenario: a regex that matches nothing in time fails with "No event found"
    Then consume an event from topic "orders" that matches "^refunded$" within 2 secs using "anyGroup"
      | none | none |

  Scenario: a malformed regex fails with "String regex is in incorrect format"
    Then consume an event from topic "orders" that matches "order [" within 2 secs using "anyGroup"
      | none | none |

  Scenario: a connection name that was never saved fails with "Consumer not found in cache"
    Then consume an event from topic "orders" that matches "order" within 2 secs using "nobody"
      | none | none |
