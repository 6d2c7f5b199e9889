/*
 * Builds CREATE TABLE and DROP TABLE statements for one table name. The add methods append column
 * name and SQL type pairs in call order and return this for chaining; buildCreateTable then joins
 * them into a single statement.
 */
package info.talbenia.android.database.model;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class SqlFramework {
    private final String tableName;
    private List<Pair<String, String>> columns = new ArrayList<>();

    public SqlFramework(String tableName) {
        this.tableName = tableName;
    }

    public SqlFramework addPrimaryKey(String columnName) {
        columns.add(new Pair<>(columnName, "integer primary key autoincrement"));
        return this;
    }

    public SqlFramework addText(String columnName) {
        columns.add(new Pair<>(columnName, "TEXT"));
        return this;
    }

    public SqlFramework addDouble(String columnName) {
        columns.add(new Pair<>(columnName, "REAL"));
        return this;
    }

    public SqlFramework addBoolean(String columnName) {
        columns.add(new Pair<>(columnName, "NUMERIC"));
        return this;
    }

    public String buildCreateTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table ").append(tableName).append(" (");
        for (Pair<String, String> pair : columns) {
            sb.append(pair.first).append(" ").append(pair.second).append(",");
        }
        // Removes the comma after the last column, e.g. "create table t (id integer primary key
        // autoincrement," becomes "create table t (id integer primary key autoincrement);".
        sb = new StringBuilder(sb.substring(0, sb.length() - 1) + ");");
        return sb.toString();
    }

    public String buildDropTable() {
        return "DROP TABLE IF EXISTS " + tableName;
    }
}
