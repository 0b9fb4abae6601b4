/*
 * Holds, without change after construction, what DatabaseFacade needs to open one database. That
 * is the file name, the schema version, the queue of table objects whose statements create and
 * upgrade it, and whether foreign keys are enforced. The queue is kept as the reference passed in.
 */
package com.belnenix.database_library.attributes;

import com.belnenix.database_library.database_object.AbstractDatabaseObject;

import java.util.Queue;

/**
 * Name, version and tables of one database file.
 */
public class DatabaseAttributes {
    private final String mDatabaseName;
    /**
     * Passed to SQLiteOpenHelper as the schema version. Raising it makes DatabaseFacade run each
     * object's getUpgradeSqlString(old, new).
     */
    private final int mDatabaseVersion;
    private final Queue<AbstractDatabaseObject> mDatabaseObjects;
    private final boolean mForeignKeySupport;

    public DatabaseAttributes(String databaseName, int databaseVersion,
                              Queue<AbstractDatabaseObject> databaseObjects, boolean foreignKeySupport) {
        mDatabaseName = databaseName;
        mDatabaseVersion = databaseVersion;
        mDatabaseObjects = databaseObjects;
        mForeignKeySupport = foreignKeySupport;
    }

    public String getDatabaseName() {
        return mDatabaseName;
    }

    public int getDatabaseVersion() {
        return mDatabaseVersion;
    }

    public Queue<AbstractDatabaseObject> getDatabaseObjects() {
        return mDatabaseObjects;
    }

    public boolean isForeignKeySupport() {
        return mForeignKeySupport;
    }
}
