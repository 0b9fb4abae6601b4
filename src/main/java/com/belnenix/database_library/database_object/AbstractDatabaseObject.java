package com.belnenix.database_library.database_object;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.List;
import java.util.Locale;

/**
 * A table of a DatabaseFacade database: its statements are built as SQL text, so values go
 * through the convertToSql* helpers, which return ready SQL literals.
 */
public abstract class AbstractDatabaseObject {
    private final String mName;
    private final DatabaseObjectType mType;
    /**
     * buildQuery(columns, selection, groupBy, having, orderBy, limit) on this table.
     */
    protected final SQLiteQueryBuilder mQueryBuilder;

    protected AbstractDatabaseObject(String name, DatabaseObjectType type) {
        mName = name;
        mType = type;
        mQueryBuilder = new SQLiteQueryBuilder();
        mQueryBuilder.setTables(name);
    }

    public String getName() {
        return mName;
    }

    public DatabaseObjectType getType() {
        return mType;
    }

    public abstract String createSqlStatement();

    /**
     * Statements that bring the object from oldVersion to newVersion, in order.
     */
    public abstract List<String> getUpgradeSqlString(int oldVersion, int newVersion);

    /**
     * A quoted SQL string literal with inner quotes doubled; null gives NULL.
     */
    protected String convertToSqlString(String value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(value);
    }

    protected String convertToSqlInteger(long value) {
        return String.valueOf(value);
    }

    protected String convertToSqlFloat(float value) {
        return String.format(Locale.ENGLISH, "%s", value);
    }
}
