/*
 * Replacement for the API of the ForineSQL plug-in, which hands other plug-ins their database connection.
 * It opens one to MariaDB with the system properties forine.sql.url, forine.sql.user and forine.sql.password,
 * by default this machine's server: jdbc:mariadb://localhost:3306/test, user root, empty password.
 */
package ixririo.plugins.forine.sql.api;

import java.sql.DriverManager;
import java.sql.SQLException;

import net.md_5.bungee.api.plugin.Plugin;

import ixririo.commons.sql.WrappedConnection;

public class SQLConnectionAPI {

    private final WrappedConnection connection;

    private SQLConnectionAPI(WrappedConnection connection) {
        this.connection = connection;
    }

    public static SQLConnectionAPI getConnection(Plugin plugin) {
        try {
            return new SQLConnectionAPI(new WrappedConnection(DriverManager.getConnection(
                    System.getProperty("forine.sql.url", "jdbc:mariadb://localhost:3306/test"),
                    System.getProperty("forine.sql.user", "root"),
                    System.getProperty("forine.sql.password", ""))));
        } catch (SQLException e) {
            throw new RuntimeException("Can't connect to the database of " + plugin.getDescription().getName(), e);
        }
    }

    public WrappedConnection toWrappedConnection() {
        return this.connection;
    }

}
