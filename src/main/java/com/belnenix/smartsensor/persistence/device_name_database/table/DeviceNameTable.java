/*
 * Builds SQL text for the device table: create, migrate, insert or replace a row, update one
 * column, delete by MAC and read all rows. The caller runs the strings. Every value and MAC passes
 * through convertToSqlString before it goes into a statement.
 */
package com.belnenix.smartsensor.persistence.device_name_database.table;

import android.text.TextUtils;

import com.belnenix.database_library.database_object.AbstractDatabaseObject;
import com.belnenix.database_library.database_object.DatabaseObjectType;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: The added devices, one row per MAC address, every value stored as text.
 * The column order is the argument order of insertNewRecord and the read position in
 * DeviceNameDatabaseManager; new columns only ever go at the end.
 */
public class DeviceNameTable extends AbstractDatabaseObject {

    private static final String TABLE_NAME = "device_name";
    /**
     * Primary key, and the WHERE column of the update and delete statements.
     */
    private static final String COLUMN_MAC = "mac_address";

    /**
     * The position in this array is the column's index for inserts, reads and
     * COLUMN_COUNT_OF_VERSION, so existing entries must keep their place.
     */
    private static final String[] COLUMNS = {
            COLUMN_MAC,
            "name",
            "user_scenes",
            "user_data",
            "user_time",
            "user_header_uri",
            "user_limit_temp_alert",
            "user_limit_humidity_alert",
            "user_limit_temp_min",
            "user_limit_temp_max",
            "user_limit_humidity_min",
            "user_limit_humidity_max",
            "user_temperature_cali",
            "user_humidity_cali",
            "user_rssi",
            "history_index",
            "device_mode",
            "user_limit_temp_alert_time",
            "user_limit_humidity_alert_time",
            "device_version",
            "tuya_device_id",
            "tuya_upload_period",
            "tuya_temp_sensitivity",
            "tuya_humidity_sensitivity",
            "tuya_share",
            "tuya_settings"
    };

    /**
     * Number of leading COLUMNS that each database version had; index = version.
     */
    private static final int[] COLUMN_COUNT_OF_VERSION = {0, 5, 6, 14, 16, 19, 20, 24, 26};

    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls get the same
     * object.
     */
    private static DeviceNameTable mInstance;

    protected DeviceNameTable() {
        super(TABLE_NAME, DatabaseObjectType.TABLE);
    }

    public static synchronized DeviceNameTable getInstance() {
        if (mInstance == null) {
            mInstance = new DeviceNameTable();
        }
        return mInstance;
    }

    /**
     * The 26 values in column order. Inserting a MAC that is already stored replaces its row.
     */
    public String insertNewRecord(String mac, String name, String scenes, String actualData, String updatedTime,
                                  String headerUri, String tempAlert, String humidityAlert, String tempMin,
                                  String tempMax, String humidityMin, String humidityMax, String temperatureCali,
                                  String humidityCali, String rssi, String historyIndex, String deviceMode,
                                  String tempAlertTime, String humidityAlertTime, String deviceVersion,
                                  String tuyaDeviceId, String tuyaUploadPeriod, String tuyaTempSensitivity,
                                  String tuyaHumiditySensitivity, String share, String tuyaSettings) {
        // Must list exactly as many values as COLUMNS (26) and in the same order; a swap would
        // silently store a value in the wrong column.
        String[] values = {mac, name, scenes, actualData, updatedTime, headerUri, tempAlert, humidityAlert,
                tempMin, tempMax, humidityMin, humidityMax, temperatureCali, humidityCali, rssi, historyIndex,
                deviceMode, tempAlertTime, humidityAlertTime, deviceVersion, tuyaDeviceId, tuyaUploadPeriod,
                tuyaTempSensitivity, tuyaHumiditySensitivity, share, tuyaSettings};
        List<String> literals = new ArrayList<>();
        for (String value : values) {
            literals.add(convertToSqlString(value));
        }
        // Produces "INSERT OR REPLACE INTO <name> (mac_address, name, …) VALUES (…);" where the
        // conflict on the MAC primary key replaces the old row.
        return String.format("INSERT OR REPLACE INTO %s (%s) VALUES (%s);", getName(),
                TextUtils.join(", ", COLUMNS), TextUtils.join(", ", literals));
    }

    /**
     * Every row, the columns in insert order.
     */
    public String readAllData() {
        return mQueryBuilder.buildQuery(COLUMNS, null, null, null, null, null);
    }

    /**
     * column goes into the statement as given and unquoted, so it must be one of the COLUMNS
     * names; only value and mac become literals.
     */
    public String getUpdateSqlString(String column, String mac, String value) {
        return String.format("UPDATE %s SET %s = %s WHERE %s = %s;", getName(), column,
                convertToSqlString(value), COLUMN_MAC, convertToSqlString(mac));
    }

    /**
     * A MAC with no row deletes nothing.
     */
    public String deleteDeviceNameSql(String mac) {
        return String.format("DELETE FROM %s WHERE %s = %s;", getName(), COLUMN_MAC, convertToSqlString(mac));
    }

    @Override
    public String createSqlStatement() {
        // Only the MAC column is NOT NULL; every later column is nullable TEXT.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + getName() + " ("
                + COLUMN_MAC + " TEXT PRIMARY KEY NOT NULL");
        // Starts at 1 because the MAC column has already been written with its key constraint.
        for (int i = 1; i < COLUMNS.length; i++) {
            sql.append(", ").append(COLUMNS[i]).append(" TEXT");
        }
        return sql.append(");").toString();
    }

    /**
     * Adds the columns that came after oldVersion; existing rows get NULL there, which the reader
     * takes as "".
     */
    @Override
    public List<String> getUpgradeSqlString(int oldVersion, int newVersion) {
        List<String> upgradeSql = new ArrayList<>();
        // For example, from version 6 to 8 the counts go from 20 to 26, giving six ALTERs for
        // tuya_device_id through tuya_settings; equal versions give an empty list. A version above
        // 8 throws ArrayIndexOutOfBoundsException.
        for (int i = COLUMN_COUNT_OF_VERSION[oldVersion]; i < COLUMN_COUNT_OF_VERSION[newVersion]; i++) {
            upgradeSql.add(String.format("ALTER TABLE %s ADD COLUMN %s TEXT;", getName(), COLUMNS[i]));
        }
        return upgradeSql;
    }
}
