/*
 * Builds the SQL text for a per-device alert log table and leaves running it to the caller. Rows
 * are keyed only by the MAC column and carry a timestamp, an alert type and the temperature and
 * humidity at alert time. The single instance comes from getInstance, and each builder method
 * returns one statement string. Reads either return every alert of a device, one page of ten
 * newest-first, or only alerts newer than a given timestamp, oldest-first.
 */
package com.belnenix.smartsensor.persistence.alert_message_datebase.table;

import com.belnenix.database_library.database_object.AbstractDatabaseObject;
import com.belnenix.database_library.database_object.DatabaseObjectType;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description: Stores the alert messages of the devices
 */
public class AlertMessageTable extends AbstractDatabaseObject {

    private static final String TABLE_NAME = "alert_message";
    private static final String COLUMN_DEVICE_MAC = "mac_address";
    private static final String COLUMN_ALERT_TIMESTAMP = "alert_timestamp";
    private static final String COLUMN_ALERT_TYPE = "alert_type";
    private static final String COLUMN_ALERT_HUMIDITY = "alert_humidity";
    private static final String COLUMN_ALERT_TEMPERATURE = "alert_temperature";

    /**
     * These positions follow the column order of the CREATE statement and of the insert, with
     * temperature at 3 and humidity at 4, even though the name constants above list humidity
     * first.
     */
    public static final int COLUMN_MAC_INDEX = 0;
    public static final int COLUMN_TIMESTAMP_INDEX = 1;
    public static final int COLUMN_TYPE_INDEX = 2;
    public static final int COLUMN_TEMPERATURE_INDEX = 3;
    public static final int COLUMN_HUMIDITY_INDEX = 4;

    /**
     * Created lazily by getInstance and then reused for every later call.
     */
    private static AlertMessageTable mInstance;

    // Number of alerts read per page
    private static final int LIMIT_NUM = 10;

    protected AlertMessageTable() {
        super(TABLE_NAME, DatabaseObjectType.TABLE);
    }

    public static synchronized AlertMessageTable getInstance() {
        if (mInstance == null) {
            mInstance = new AlertMessageTable();
        }
        return mInstance;
    }

    /**
     * Only the statement text is built here, with values in the same order as the column list. The
     * type goes in as a plain decimal, and the other values are formatted by the inherited convert
     * helpers. Unlike the other builders, this one has no trailing semicolon.
     */
    public String insertNewAlert(String deviceMac, long timestamp, int type, float temperature,
                                 float humidity) {
        return String.format(Locale.ENGLISH, "INSERT INTO %s (%s, %s, %s, %s, %s) VALUES (%s, %s, %s, %s, %s)",
                getName(),
                COLUMN_DEVICE_MAC,
                COLUMN_ALERT_TIMESTAMP,
                COLUMN_ALERT_TYPE,
                COLUMN_ALERT_TEMPERATURE,
                COLUMN_ALERT_HUMIDITY,
                convertToSqlString(deviceMac),
                convertToSqlInteger(timestamp),
                String.valueOf(type),
                convertToSqlFloat(temperature),
                convertToSqlFloat(humidity)
        );
    }

    /**
     * Every alert of the device is selected with no ordering. A null mac passes through
     * escapeQuotes as null, and String.format prints it as the text null inside the quotes.
     */
    public String readAllAlertToDevice(String mac) {
        return String.format("SELECT * FROM %s WHERE %s = '%s';", getName(),
                COLUMN_DEVICE_MAC, escapeQuotes(mac));
    }

    /**
     * Newest alerts come first, and the last argument is the text "offset,10". For example, offset
     * 20 gives "20,10", which as a SQLite limit skips 20 rows and returns the next 10, so the
     * third page starts at offset 20.
     */
    public String readAlertToDeviceLimit(String mac, int offset) {
        String selectionString =
                COLUMN_DEVICE_MAC + " = '" + escapeQuotes(mac) + "'";
        return mQueryBuilder.buildQuery(
                null,
                selectionString,
                null,
                null,
                COLUMN_ALERT_TIMESTAMP + " desc",
                String.format(
                        "%s,%s",
                        offset,
                        LIMIT_NUM
                )
        );
    }

    /**
     * With mac AA and timeMax 1000, the selection is "mac_address = 'AA' and alert_timestamp >
     * 1000". It returns only strictly newer alerts, oldest first, with no limit.
     */
    public String readNewAlertToDevice(String mac, long timeMax) {
        String selectionString =
                COLUMN_DEVICE_MAC + " = '" + escapeQuotes(mac) + "'" + " and " + COLUMN_ALERT_TIMESTAMP + " > " + timeMax;
        return mQueryBuilder.buildQuery(
                null,
                selectionString,
                null,
                null,
                COLUMN_ALERT_TIMESTAMP + " asc",
                null
        );
    }

    /**
     * Here the value is quoted by convertToSqlString rather than escapeQuotes, and every alert row
     * of the device is removed.
     */
    public String deleteDeviceHistorySql(String mac) {
        return String.format("DELETE FROM %s WHERE %s = %s;", getName(),
                COLUMN_DEVICE_MAC, convertToSqlString(mac));
    }

    @Override
    public String createSqlStatement() {
        // IF NOT EXISTS makes a repeated call harmless. The table has no key or unique constraint,
        // so identical alerts can be stored twice.
        return "CREATE TABLE IF NOT EXISTS " + getName() + " ("
                + COLUMN_DEVICE_MAC + " VARCHAR NOT NULL, "
                + COLUMN_ALERT_TIMESTAMP + " INTEGER NOT NULL, "
                + COLUMN_ALERT_TYPE + " TINYINT NOT NULL, "
                + COLUMN_ALERT_TEMPERATURE + " FLOAT NOT NULL, "
                + COLUMN_ALERT_HUMIDITY + " FLOAT NOT NULL"
                + " );";
    }

    @Override
    public List<String> getUpgradeSqlString(int oldVersion, int newVersion) {
        // The list is empty for every version pair, so a database upgrade issues no statements for
        // this table.
        List<String> upgradeSql = new ArrayList<>();
        return upgradeSql;
    }

    // Doubles single quotes so the value stays inside its SQL string literal.
    private static String escapeQuotes(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
