/*
 * Maps one row of the titles table. The annotations describe the columns used to create the table,
 * and the constructor copies the row under the result-set cursor by column name.
 */
package ixririo.plugins.forine.messages.data.database;

import java.sql.ResultSet;
import java.sql.SQLException;

import ixririo.commons.sql.annotations.DataField;
import ixririo.commons.sql.annotations.DataTable;

@DataTable(name = "titles")
public class TitlesEntry {

    @DataField(sqlType = "INT PRIMARY KEY")
    private int id;

    /**
     * The annotation applies to all six names in this declaration, and each is a TEXT column that
     * may be null; TitlesData treats null as absent.
     */
    @DataField(sqlType = "TEXT")
    private String
            title1,
            title2,
            title3,
            header,
            footer,
            bars;

    /**
     * Reads the row the cursor is on, so the caller must call next() first. A column label missing
     * from the result throws SQLException.
     */
    public TitlesEntry(ResultSet set) throws SQLException {
        this.id = set.getInt("id");
        this.title1 = set.getString("title1");
        this.title2 = set.getString("title2");
        this.title3 = set.getString("title3");
        this.header = set.getString("header");
        this.footer = set.getString("footer");
        this.bars = set.getString("bars");
    }

    public int getId() {
        return this.id;
    }

    public String getTitle1() {
        return this.title1;
    }

    public String getTitle2() {
        return this.title2;
    }
    
    public String getTitle3() {
    	return this.title3;
    }

    public String getHeader() {
        return this.header;
    }

    public String getFooter() {
        return this.footer;
    }

    public String getBars() {
        return this.bars;
    }

}
