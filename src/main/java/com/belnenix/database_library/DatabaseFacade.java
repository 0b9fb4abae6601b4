/*
 * Gives the app one SQLite database file through SQLiteOpenHelper. The helper takes the file name,
 * version, foreign-key flag and table objects from DatabaseAttributes. It opens the file on the
 * first query or statement: it creates the tables from the objects, or runs their upgrade
 * statements when the version has risen. rawDatabaseQuery copies every cell into QueryResultRow as
 * text, while executeSQL runs statements that return nothing.
 */
package com.belnenix.database_library;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnenix.database_library.attributes.DatabaseAttributes;
import com.belnenix.database_library.database_object.AbstractDatabaseObject;
import com.belnenix.database_library.parser.QueryResult;
import com.belnenix.database_library.parser.QueryResultRow;
import com.belnenix.smartsensor.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQLite database file described by DatabaseAttributes. Statements arrive as finished SQL
 * text. A failing statement is logged: executeSQL then does nothing and rawDatabaseQuery returns
 * null.
 */
public class DatabaseFacade {
    private final DatabaseHelper mHelper;

    public DatabaseFacade(Context context, DatabaseAttributes attributes) {
        // The helper keeps the application context rather than the caller's, because it lives as
        // long as this facade does.
        mHelper = new DatabaseHelper(context.getApplicationContext(), attributes);
    }

    public QueryResult rawDatabaseQuery(String sql) {
        // The first getReadableDatabase call opens the file, which can run onCreate or onUpgrade.
        // Try-with-resources closes the cursor on both the normal path and the exception path.
        try (Cursor cursor = mHelper.getReadableDatabase().rawQuery(sql, null)) {
            List<QueryResultRow> rows = new ArrayList<>();
            while (cursor.moveToNext()) {
                List<String> cells = new ArrayList<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // getString gives null for SQL NULL and the text form of a number, so
                    // QueryResultRow parses numbers back from strings.
                    cells.add(cursor.getString(i));
                }
                rows.add(new QueryResultRow(cells));
            }
            return new QueryResult(rows);
        } catch (SQLException e) {
            LogUtils.e(e, "rawDatabaseQuery failed: " + sql);
            // A query that matches nothing returns an empty QueryResult, not null. Only a
            // SQLException gives null.
            return null;
        }
    }

    public void executeSQL(String sql) {
        try {
            // An SQLException here is logged and swallowed, so the caller cannot tell that the
            // statement had no effect.
            mHelper.getWritableDatabase().execSQL(sql);
        } catch (SQLException e) {
            LogUtils.e(e, "executeSQL failed: " + sql);
        }
    }

    /**
     * executeSQL runs in SQLite's autocommit mode, so each statement is stored when it returns;
     * nothing is left to commit here.
     */
    public void commit() {
    }

    public void closeDatabaseConnection() {
        // Closes the open database. The helper opens it again on the next query or statement.
        mHelper.close();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        private final DatabaseAttributes mAttributes;

        DatabaseHelper(Context context, DatabaseAttributes attributes) {
            // A null factory gives the default cursors. The version must be at least 1, because
            // SQLiteOpenHelper rejects lower values.
            super(context, attributes.getDatabaseName(), null, attributes.getDatabaseVersion());
            mAttributes = attributes;
        }

        @Override
        public void onConfigure(SQLiteDatabase db) {
            // onConfigure runs on every open, before onCreate and onUpgrade, so the foreign-key
            // setting also holds while tables are created.
            db.setForeignKeyConstraintsEnabled(mAttributes.isForeignKeySupport());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Iterating the queue does not remove its elements, so the same objects are still
            // there for a later onUpgrade.
            for (AbstractDatabaseObject object : mAttributes.getDatabaseObjects()) {
                db.execSQL(object.createSqlStatement());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Objects run in queue order and each object's statements run in list order.
            // SQLiteOpenHelper runs this inside a transaction, so an exception rolls everything
            // back and leaves the stored version unchanged.
            for (AbstractDatabaseObject object : mAttributes.getDatabaseObjects()) {
                for (String sql : object.getUpgradeSqlString(oldVersion, newVersion)) {
                    db.execSQL(sql);
                }
            }
        }
    }
}
