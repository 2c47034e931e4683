/*
 * For each database, recreates an items table over JDBC and inserts four rows. It then gives the
 * database name and URL to the feature through Features placeholders and runs it. A second test
 * runs the error feature with no setup.
 */
package com.prilelin.stepDefinitions;

import com.prilelin.support.Features;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

/**
 * The database steps against the MariaDB and PostgreSQL servers that .ci/services.sh starts on
 * localhost.
 */
public class DatabaseStepsTest {

    @DataProvider
    public Object[][] databases() {
        // Each row pairs the name the feature receives as db with the JDBC URL of that server.
        return new Object[][] {
                {"mysql", "jdbc:mysql://localhost:3306/testdb"},
                {"postgresql", "jdbc:postgresql://localhost:5432/testdb"}};
    }

    @Test(dataProvider = "databases")
    public void rowsAreQueriedAndValidated(String db, String url) throws Exception {
        try (Connection connection = DriverManager.getConnection(url, "tester", "secret");
             Statement statement = connection.createStatement()) {
            // Dropping the table first makes every run start from the same four rows, whatever an
            // earlier run left behind.
            statement.execute("DROP TABLE IF EXISTS items");
            statement.execute("CREATE TABLE items (name VARCHAR(20), qty INT)");
            try (PreparedStatement insert = connection.prepareStatement("INSERT INTO items VALUES (?, ?)")) {
                // Each row is a name and a quantity, for example desk with 12.
                for (Object[] row : new Object[][] {{"lamp", 3}, {"desk", 12}, {"chair", 7}, {"sofa", 1}}) {
                    insert.setString(1, (String) row[0]);
                    insert.setInt(2, (Integer) row[1]);
                    insert.executeUpdate();
                }
            }
        }
        // The feature refers to these values as placeholders, so one feature serves both
        // databases.
        Features.PLACEHOLDERS.put("db", db);
        Features.PLACEHOLDERS.put("url", url);
        Features.check("database/database.feature");
    }

    @Test
    public void connectionsAndQueriesFailWithTheirCause() throws Exception {
        Features.check("database/errors.feature");
    }
}
