/*
 * Replacement for the ixririo.commons.sql library: SQL statements built from a class's annotations.
 */
package ixririo.commons.sql;

import java.lang.reflect.Field;
import java.util.StringJoiner;

import ixririo.commons.sql.annotations.DataField;
import ixririo.commons.sql.annotations.DataTable;

public class SQLBoilerplate {

    public static String getCreateTableQuery(Class<?> type) {
        StringJoiner columns = new StringJoiner(", ");

        for (Field field : type.getDeclaredFields()) {
            DataField column = field.getAnnotation(DataField.class);

            if (column != null)
                columns.add("`" + field.getName() + "` " + column.sqlType());
        }

        return "CREATE TABLE IF NOT EXISTS `" + type.getAnnotation(DataTable.class).name() + "` (" + columns + ");";
    }

}
