/*
 * Replacement for the ixririo.commons.sql library: a JDBC connection that runs single statements.
 */
package ixririo.commons.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

public class WrappedConnection {

    private final Connection connection;

    public WrappedConnection(Connection connection) {
        this.connection = connection;
    }

    public void execute(String sql) throws SQLException {
        try (Statement statement = this.connection.createStatement()) {
            statement.execute(sql);
        }
    }

    public Connection getConnection() {
        return this.connection;
    }

}
