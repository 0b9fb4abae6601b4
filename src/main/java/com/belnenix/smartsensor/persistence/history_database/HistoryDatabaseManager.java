/*
 * Keeps downloaded sensor history in a local SQLite table with one row per device address and
 * timestamp. init builds the single instance from the application context and must run before
 * getInstance. The table itself is created by the helper the first time the database is opened.
 * insertHistoryPoints writes a batch in one transaction, getHistoryPoints reads one device's rows
 * oldest first into a HistoryResult, and delDeviceHistoryData removes every row of an address.
 */
package com.belnenix.smartsensor.persistence.history_database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belnenix.libsmartsensor.SensorDataPoint;
import com.belnenix.smartsensor.peripheral.belnenixSensorUtils.RHTDataPoint;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.view.history.HistoryResult;
import com.belnenix.smartsensor.view.history.type.HistoryIntervalType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: Downloaded history points, one per device and timestamp (ms, on the minute), with
 * temperature in °C and relative humidity in %.
 */
public class HistoryDatabaseManager {
    private static final String TAG = "ABAB" + HistoryDatabaseManager.class.getSimpleName();

    private static final String DATABASE_NAME = "history_database";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_NAME = "history_point";
    private static final String COLUMN_DEVICE_MAC = "mac_address";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_TEMPERATURE = "temperature";
    private static final String COLUMN_HUMIDITY = "humidity";

    /**
     * The one shared instance: set only by init and never cleared here; both static accessors are
     * synchronized on the class.
     */
    private static HistoryDatabaseManager mInstance = null;

    private final SQLiteOpenHelper mHelper;

    private HistoryDatabaseManager(Context applicationContext) {
        // The helper opens or creates the database lazily, on the first getWritableDatabase or
        // getReadableDatabase call, not here; onCreate runs only when the database file does not
        // exist yet.
        mHelper = new SQLiteOpenHelper(applicationContext, DATABASE_NAME, null, DATABASE_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The composite primary key allows one point per device per timestamp, and it is
                // what makes CONFLICT_REPLACE in insertHistoryPoints overwrite instead of adding a
                // duplicate row.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
                        + COLUMN_DEVICE_MAC + " TEXT NOT NULL, "
                        + COLUMN_TIMESTAMP + " INTEGER NOT NULL, "
                        + COLUMN_TEMPERATURE + " REAL NOT NULL, "
                        + COLUMN_HUMIDITY + " REAL NOT NULL, "
                        + "PRIMARY KEY (" + COLUMN_DEVICE_MAC + ", " + COLUMN_TIMESTAMP + "));");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized boolean init(Context context) {
        // A repeated init returns false and keeps the first instance; because this check comes
        // before the null check, a null context on a repeated call does not throw.
        if (mInstance != null) return false;
        if (context == null) {
            throw new IllegalArgumentException(String.format("%s: init -> Received null context.", TAG));
        }
        // The application context is stored so the long-lived instance holds no activity.
        mInstance = new HistoryDatabaseManager(context.getApplicationContext());
        return true;
    }

    /**
     * init must run first; otherwise this throws.
     */
    public static synchronized HistoryDatabaseManager getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException(String.format("%s -> %s has not been initialized yet!", TAG, TAG));
        }
        return mInstance;
    }

    /**
     * Stores the points of one device in one transaction. A point whose timestamp is already
     * stored for the device replaces the stored one.
     */
    public void insertHistoryPoints(String address, SensorDataPoint[] points) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // One ContentValues is reused for every row; this works because each pass puts all
            // four keys again, overwriting the previous point's values.
            ContentValues values = new ContentValues();
            for (SensorDataPoint point : points) {
                values.put(COLUMN_DEVICE_MAC, address);
                values.put(COLUMN_TIMESTAMP, point.getTimestamp());
                values.put(COLUMN_TEMPERATURE, point.getTemperature());
                values.put(COLUMN_HUMIDITY, point.getHumidity());
                // With REPLACE, an existing row with the same address and timestamp is deleted and
                // the new one inserted. An empty array commits a transaction that writes nothing.
                db.insertWithOnConflict(TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            // If an insert throws, setTransactionSuccessful is never reached and endTransaction
            // rolls back the whole batch, so a partial batch is never kept.
            db.endTransaction();
        }
        LogUtils.d("insertHistoryPoints address=%s, size=%s", address, points.length);
    }

    /**
     * Every stored point of the device, oldest first, keyed by its address; null when none is
     * stored. The points are per minute whatever the interval: the charts cut their own ranges.
     */
    public HistoryResult getHistoryPoints(HistoryIntervalType interval, String address) {
        List<RHTDataPoint> points = new ArrayList<>();
        // The projection order sets the cursor indexes used below: 0 temperature, 1 humidity, 2
        // timestamp, matching RHTDataPoint's argument order. try-with-resources closes the cursor
        // even if reading fails.
        try (Cursor cursor = mHelper.getReadableDatabase().query(TABLE_NAME,
                new String[]{COLUMN_TEMPERATURE, COLUMN_HUMIDITY, COLUMN_TIMESTAMP},
                COLUMN_DEVICE_MAC + " = ?", new String[]{address}, null, null, COLUMN_TIMESTAMP + " ASC")) {
            while (cursor.moveToNext()) {
                points.add(new RHTDataPoint(cursor.getFloat(0), cursor.getFloat(1), cursor.getLong(2)));
            }
        }
        // Callers get null rather than an empty result when the device has no rows.
        if (points.isEmpty()) {
            return null;
        }
        Map<String, List<RHTDataPoint>> results = new HashMap<>();
        results.put(address, points);
        return new HistoryResult(results);
    }

    public void delDeviceHistoryData(String address) {
        // Removes every row of the address; an address with no rows is a no-op.
        mHelper.getWritableDatabase().delete(TABLE_NAME, COLUMN_DEVICE_MAC + " = ?", new String[]{address});
    }
}
