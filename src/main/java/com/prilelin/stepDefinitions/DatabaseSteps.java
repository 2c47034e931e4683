/*
 * JDBC steps that open a connection, run queries and assert on the results, all sharing state
 * through cacheManager. The connect step stores the Connection under a chosen name, and the query
 * and disconnect steps fetch it by that name, so connect must run first. Query results are copied
 * into a list of column-to-value maps and cached under a second name, which the validate step
 * reads back. Each step does nothing when isStepExecutable() is false.
 */
package com.prilelin.stepDefinitions;

import com.prilelin.enumerator.Operator;
import com.prilelin.utils.CommonUtils;
import com.prilelin.utils.Condition;

import io.cucumber.datatable.DataTable;
import io.cucumber.java.en.And;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.testng.Assert;

/**
 * Step definitions for database interactions
 * */

public class DatabaseSteps extends BaseSteps {
    private static final Logger log = Logger.getLogger(DatabaseSteps.class);

    /**
     * Values are read from the columns url, username and password of the first data row, and later
     * rows are ignored. A table with only a header caches nothing and reports no error.
     */
    @And("^connect to the database \"([^\"]*)\" using the following credentials and save it as \"([^\"]*)\"")
    public void givenConnectToTheDatabaseUsingTheFollowingCredentialsAndSaveItAs(String dbType, String connectionVariable, DataTable cred) throws SQLException {
        if(isStepExecutable()) {
            Connection connection = null;
            try {
                // Loading the driver class by name registers it with DriverManager. An unlisted
                // type fails here before any connection attempt, and the match ignores case, so
                // "MySQL" works.
                switch (dbType.toLowerCase()) {
                    case "mysql":
                        Class.forName("com.mysql.cj.jdbc.Driver");
                        break;
                    case "postgresql":
                        Class.forName("org.postgresql.Driver");
                        break;
                    case "sqlserver":
                        Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver");
                        break;
                    default:
                        throw new IllegalArgumentException("Unsupported database type: " + dbType);
                }

                // Parse the DataTable to get the database connection details
                List<Map<String, String>> dbDetailsList = cred.asMaps(String.class, String.class);

                for (Map<String, String> dbDetails : dbDetailsList) {
                    String url = dbDetails.get("url");
                    String user = dbDetails.get("username");
                    String password = dbDetails.get("password");

                    connection = DriverManager.getConnection(url, user, password);

                    cacheManager.put(connectionVariable, connection);

                    log.info("Successfully connected to the " + dbType + " database.");
                    break; // Exit the loop after processing the first set of credentials
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                throw new RuntimeException("Database driver not found for " + dbType);
            } catch (SQLException e) {
                e.printStackTrace();
                throw new SQLException("Failed to connect to the " + dbType + " database.");
            }
        }
    }


    @And("^disconnect the database connection \"([^\"]*)\"$")
    public void closeConnection(String connectionVariable) throws SQLException {
        // An unknown name or an already closed connection is skipped. The connection stays in the
        // cache under its name after closing.
        if(isStepExecutable()) {
            Connection connection = (Connection) cacheManager.get(connectionVariable);
            if (connection != null && !connection.isClosed()) {
                connection.close();
            }
        }
    }

    /**
     * The form without "using following parameters" takes no table and leaves the query as
     * written.
     */
    @And("^execute the query \"([^\"]*)\" on the connection \"([^\"]*)\"(?:\\s+and save the results as \"([^\"]*)\")?$")
    public void executeQuery(String query, String connectionVariable, String queryResultsVariable) throws SQLException {
        executeQuery(query, null, connectionVariable, queryResultsVariable, null);
    }

    /**
     * params holds the table after "using following parameters". Substitution runs only when the
     * query contains "$1".
     */
    @And("^execute the query \"([^\"]*)\"( using following parameters) on the connection \"([^\"]*)\"(?:\\s+and save the results as \"([^\"]*)\")?$")
    public void executeQuery(String query, String queryParameterNeeded, String connectionVariable, String queryResultsVariable,Map<String,String> params ) throws SQLException {
        if(isStepExecutable()) {
            // The flag check stops a "$1" from being rewritten when no table was supplied.
            // Otherwise params passes through filterVariables, then resolveVariables rewrites the
            // query, and the rewritten query is logged.
            if (query.contains("$1") && queryParameterNeeded != null){
                query = resolveVariables(query, filterVariables(params));
                log.info("The updated query is :- " + query);
            }

            Statement statement = null;
            ResultSet resultSet = null;
            // The name must have been stored by the connect step; otherwise connection is null
            // here.
            Connection connection = (Connection) cacheManager.get(connectionVariable);
            try {
                statement = connection.createStatement();
                resultSet = statement.executeQuery(query);

                List<Map<String, Object>> queryResults = new ArrayList<>();

                // Rows are collected only when a results name was given; otherwise the result set
                // is closed unread. Each row maps column name to value, so two columns with the
                // same name keep only the later value. A query with no rows caches an empty list.
                if(queryResultsVariable != null) {
                    int columnCount = resultSet.getMetaData().getColumnCount();

                    while (resultSet.next()) {
                        Map<String, Object> row = new HashMap<>();
                        for (int i = 1; i <= columnCount; i++) {
                            String columnName = resultSet.getMetaData().getColumnName(i);
                            Object columnValue = resultSet.getObject(i);
                            row.put(columnName, columnValue);
                        }
                        queryResults.add(row);
                    }
                    cacheManager.put(queryResultsVariable, queryResults);
                    log.info("The result set for query " + queryResultsVariable + " is :- " + cacheManager.get(queryResultsVariable));
                }

                log.info("Query executed successfully. Results have been saved.");

            } catch (SQLException e) {
                e.printStackTrace();
                throw new SQLException("Failed to execute query: " + query);

            } finally {
                if (resultSet != null) {
                    resultSet.close();
                }
                if (statement != null) {
                    statement.close();
                }
            }
        }
    }

    /**
     * Each row's value for attribute is checked with the chosen operator. The loop stops at the
     * first pass for "at-least one" or the first failure for "all", so isFound ends as the answer.
     * Example for "all": if the first two rows pass and the third fails, the loop stops there and
     * the step fails. A missing or empty result set leaves isFound false, so both modes then fail.
     */
    @And("^validate that (all|at-least one) \"([^\"]*)\" attribute in the result set \"([^\"]*)\" (Contains|Equals|LessThan|GreaterThan|NotEquals) \"([^\"]*)\"$")
    public void iValidateThatTheAttributeMatchesCondition(String validCondition,String attribute, String resultSet, String op, String val) {
        if(isStepExecutable()) {
            boolean isFound = false;
            String actVal = "";
            List<Map<String, Object>> queryResult = (List<Map<String, Object>>) cacheManager.get(resultSet);
            if (queryResult != null) {
                for (Map<String, Object> row : queryResult) {
                    String attributeVariable = "rowAttribute";
                    // Condition names a variable rather than holding a value, so each row's value
                    // is first stored in the cache under the fixed key rowAttribute, replacing the
                    // previous row's value. actVal keeps the last value checked, for the failure
                    // message.
                    actVal = row.get(attribute).toString();
                    cacheManager.put(attributeVariable, row.get(attribute));
                    Condition condition = new Condition(attributeVariable, Operator.valueOf(op), val);
                    isFound = CommonUtils.evaluateCondition(condition);
                    if(isFound & validCondition.equals("at-least one")){
                        break;
                    }
                    // For "all", a single failing row decides the result
                    if(!isFound && validCondition.equals("all")){
                        break;
                    }
                }
            }
            Assert.assertTrue(isFound, "Assertion failed for the attribute " + attribute + ". The actual value: " + actVal + " and the expected value: " + val);
        }
    }
}
