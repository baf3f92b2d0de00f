/*
 * Keeps the current row of the titles table in static state. init stores the connection, creates
 * the table from TitlesEntry's annotations and loads the row once. reload re-reads the row on
 * demand.
 */
package ixririo.plugins.forine.messages.data.database;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import ixririo.commons.sql.SQLBoilerplate;
import ixririo.commons.sql.WrappedConnection;

public class TitlesDatabase {

    private static WrappedConnection connection;

    private static TitlesData entry;

    /**
     * Must run before reload, which uses the stored connection.
     */
    public static synchronized void init(WrappedConnection connection) {
        TitlesDatabase.connection = connection;

        try {
            // A failed create is only logged, and loading still goes ahead.
            connection.execute(SQLBoilerplate.getCreateTableQuery(TitlesEntry.class));
        } catch (SQLException e) {
            System.err.println("Can't create titles table");
            e.printStackTrace();
        }

        TitlesDatabase.reload();
    }

    public static synchronized void reload() {
        final String sql = "SELECT * FROM `titles`;";

        try (PreparedStatement s = TitlesDatabase.connection.getConnection().prepareStatement(sql)) {
            try (ResultSet set = s.executeQuery()) {
                // Only the first row is used. With no rows or an SQL error, the previous entry is
                // kept, and it may be null.
                if (set.next()) {
                    entry = new TitlesData(new TitlesEntry(set));
                }
            }
        } catch (SQLException e) {
            System.err.println("Can't load titles:");
            e.printStackTrace();
        }
    }

    /**
     * Not synchronized, so callers get whichever entry was stored most recently.
     */
    public static TitlesData getEntry() {
        return entry;
    }

}
