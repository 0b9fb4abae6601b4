/*
 * Caches the devices the user has added, as a map from address to GadgetModel, and keeps that map
 * in step with one device-name table. init must run before getInstance, or getInstance throws.
 * Reads go through readAllAddedDevices, which rebuilds the whole map from the table when the map
 * is empty or after an insert or delete has set isDatabaseChange. Each update method changes the
 * cached model first and then writes one column through updateDatabaseRow, which commits at once.
 * Updates only act on addresses already in the map, so a read has to populate it before any update
 * has an effect.
 */
package com.belnenix.smartsensor.persistence.device_name_database;

import android.content.Context;
import android.text.TextUtils;

import com.belnenix.database_library.DatabaseFacade;
import com.belnenix.database_library.attributes.DatabaseAttributes;
import com.belnenix.database_library.database_object.AbstractDatabaseObject;
import com.belnenix.database_library.parser.QueryResult;
import com.belnenix.database_library.parser.QueryResultRow;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.persistence.device_name_database.table.DeviceNameTable;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.SLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;

/**
 * Description: Database manager for the added devices
 */
public class DeviceNameDatabaseManager {


    /**
     * Log tag. It is also put into the messages of the exceptions thrown by getInstance and init.
     */
    private static final String TAG = "ABAB" + DeviceNameDatabaseManager.class.getSimpleName();
    private static DeviceNameDatabaseManager mInstance = null;


    private final DatabaseFacade mDatabase;
    /**
     * Chooses the test database name instead of the normal one when the attributes are built.
     */
    protected final boolean mTestInProgress;
    /**
     * Passed to DatabaseAttributes as the schema version of the database.
     */
    private static final int DATABASE_VERSION = 8;
    /**
     * Set by insertNewRecord and delDeviceName so the next read reloads the whole map from the
     * table. It is cleared at the end of every readAllAddedDevices call. Column updates leave it
     * alone because they write the cache directly.
     */
    private boolean isDatabaseChange = false;



    /**
     * This is a synchronized map, but a multi-step sequence such as clearing and refilling it is
     * not atomic as a whole.
     */
    private final Map<String, GadgetModel> mDevices = Collections.synchronizedMap(new HashMap<String, GadgetModel>());


    protected DeviceNameDatabaseManager(Context applicationContext, boolean testInProgress) {
        // This flag must be assigned before getPermanentDatabaseAttributes runs, because that
        // method reads it to choose the database name.
        mTestInProgress = testInProgress;
        DatabaseAttributes databaseAttributes =
                getPermanentDatabaseAttributes(applicationContext.getApplicationContext());
        mDatabase = new DatabaseFacade(applicationContext, databaseAttributes);
    }

    /**
     * Get instance
     *
     * @return DeviceNameDatabaseManager
     */
    public static synchronized DeviceNameDatabaseManager getInstance() {
        // A manager is only ever created by init, so any call made before init ends here.
        if (mInstance == null) {
            LogUtils.d("DeviceNameDatabaseManager is null");
            throw new IllegalStateException(String.format("%s -> %s has not been initialized yet!", TAG, TAG));
        }

        return mInstance;
    }


    /**
     * Returns a new list of addresses, so changing the list does not touch the cache. Its order is
     * the map's iteration order, not the table's.
     */
    public List<String> getAddedDevicesList(){
        return readAllAddedDevices();
    };

    /**
     * Returns the live cache itself rather than a copy, so the caller sees later reloads and
     * updates.
     */
    public Map<String, GadgetModel> getAddedDevicesMap(){
        readAllAddedDevices();
        return mDevices;
    }


    /**
     * Reloads when needed, then returns the cached model, or null when the address is not in the
     * table.
     */
    public GadgetModel getAddedDeviceByAddress(String address){
        readAllAddedDevices();
        return mDevices.getOrDefault(address, null);
    }

    /**
     * Iterates the current cache without reloading it. Each device gets three separate column
     * writes, each with its own commit.
     */
    public void updateAllDevicesRealTimeData(){
        for(Map.Entry<String, GadgetModel> entry:mDevices.entrySet()){
            updateDeviceRealtimeData(entry.getValue());
        }
    }


    public void delDeviceName(String address){
        // Only cached devices are deleted, so an address that was never loaded is silently
        // ignored.
        GadgetModel device = mDevices.get(address);
        if(device==null) return;
        // Clearing the name on the cached object also changes it for any caller that still holds
        // this GadgetModel.
        device.setUserDeviceName("");
        String deleteSql = DeviceNameTable.getInstance().deleteDeviceNameSql(address);
        mDatabase.executeSQL(deleteSql);
        mDatabase.commit();
        // Forces the next read to rebuild the map from the table, which no longer has this row.
        isDatabaseChange = true;
        mDevices.remove(address);
    }

    public void closeDatabaseConnection(){
        mDatabase.closeDatabaseConnection();
    }

    public DatabaseFacade getDatabaseFacade(){
        return mDatabase;
    }

    /**
     * Runs the two-argument init with testInProgress set to false, so the normal database is used.
     */
    public static synchronized boolean init(Context applicationContext) {
        return init(applicationContext, false);
    }

    public static synchronized boolean init(Context applicationContext, boolean testInProgress) {
        // Only the first successful call creates the manager. For example, init(ctx) followed by
        // init(ctx, true) returns false the second time and ignores the test flag.
        if (mInstance == null) {
            // The null-context check happens only on the first call. Once the manager exists, a
            // null context just returns false.
            if (applicationContext == null) {
                throw new IllegalArgumentException(
                        String.format("%s: init -> Received null context.", TAG)
                );
            } else {
                mInstance = new DeviceNameDatabaseManager(applicationContext.getApplicationContext(),
                        testInProgress);
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Lists the tables the database facade manages, which here is only the device-name table.
     */
    private Queue<AbstractDatabaseObject> getListPermanentTables() {
        Queue<AbstractDatabaseObject> permanentTables = new LinkedList<>();
        permanentTables.add(DeviceNameTable.getInstance());
        return permanentTables;
    }

    private DatabaseAttributes getPermanentDatabaseAttributes(Context applicationContext) {
        String databaseName;
        // The test run and the normal run read their database names from different string
        // resources, so test data stays in a separate database.
        if (mTestInProgress) {
            databaseName = applicationContext.getString(R.string.user_name_database_test);
        } else {
            databaseName = applicationContext.getResources().getString(R.string.user_name_database);
        }
        int databaseVersion = DATABASE_VERSION;
        Queue<AbstractDatabaseObject> queue = getListPermanentTables();
        boolean foreignKeySupport = true;

        return new DatabaseAttributes(
                databaseName,
                databaseVersion,
                queue,
                foreignKeySupport
        );
    }


    /**
     * Passes 26 values whose order matches the cell positions readAllAddedDevices reads back. For
     * example, the rssi is the 15th argument and is read back as cell 14. New rows start with both
     * alerts off, empty limits, zero calibration, zero history index and zero last-alert times.
     * The name, scenes, actual data, last updated time and device id are trimmed, so a null in any
     * of them throws. The cache is not updated here. Setting isDatabaseChange makes the next read
     * load the new row.
     */
    public void insertNewRecord(String macAddress, GadgetModel peripheral){
        String insertSql = DeviceNameTable.getInstance()
                .insertNewRecord(macAddress,
                        peripheral.getName().trim(),
                        peripheral.getScenes().trim(),
                        peripheral.getActualData().trim(),
                        peripheral.getLastUpdatedTime().trim(),
                        peripheral.getImageUri(),
                        "false",
                        "false",
                        "",
                        "",
                        "",
                        "",
                        "0",
                        "0",
                        String.format(Locale.ENGLISH, "%d",peripheral.getRssi()),
                        "0",
                        String.valueOf(peripheral.getDeviceModeInt(peripheral.getDeviceMode())),
                        "0",
                        "0",
                        "",
                        peripheral.getTuyaDeviceId().trim(),
                        "",
                        "",
                        "",
                        peripheral.getShare() ? "true" : "false",
                        peripheral.getTuyaSettingString());
        LogUtils.e("INSERT NEW RECORD");
        mDatabase.executeSQL(insertSql);
        mDatabase.commit();
        isDatabaseChange = true;
    }


    public String readDeviceName(String mac, String defaultName) {
        // Only the current cache is checked, without a reload. A device that is absent from the
        // map, even if it is present in the table, gets defaultName.
        if (mDevices.containsKey(mac)) {
            return getAddedDeviceByAddress(mac).getName();
        }
        LogUtils.e("readDeviceName, Not found the device in database");
        return defaultName;
    }

    public String readDeviceScenes(String mac, String defaultScenes) {
        // Same cache-only check as readDeviceName, with defaultScenes as the fallback.
        if (mDevices.containsKey(mac)) {
            return getAddedDeviceByAddress(mac).getScenes();
        }
        LogUtils.e("readDeviceScenes,  Not found the device in database");
        return defaultScenes;
    }

    public void updateDeviceRealtimeData(GadgetModel peripheral){
        updateActualData(peripheral.getAddress(), peripheral.getActualData());
        updateLastUpdatedTime(peripheral.getAddress(), peripheral.getLastUpdatedTime());
        String rssi ;
        // The English locale gives plain ASCII digits, so updateRssi can parse the text. For
        // example, an rssi of -67 becomes "-67".
        rssi = String.format(Locale.ENGLISH, "%d",peripheral.getRssi());
        updateRssi(peripheral.getAddress(), rssi);
    }

    public void updateDeviceTempDesiredConditions(GadgetModel peripheral){
        // These calls go through getInstance, which returns this same singleton. The three values
        // are written and committed one after another, so a failure partway leaves some already
        // stored.
        getInstance().updateDeviceTempMin(peripheral.getAddress(), peripheral.getTempMin());
        getInstance().updateDeviceTempMax(peripheral.getAddress(), peripheral.getTempMax());
        getInstance().updateLastTempAlertTime(peripheral.getAddress(), peripheral.getLastPushTempTime());
    }

    public void updateDeviceHumidityDesiredConditions(GadgetModel peripheral){
        getInstance().updateDeviceHumidityMin(peripheral.getAddress(), peripheral.getHumidityMin());
        getInstance().updateDeviceHumidityMax(peripheral.getAddress(), peripheral.getHumidityMax());
        getInstance().updateLastHumidityAlertTime(peripheral.getAddress(), peripheral.getLastPushHumidityTime());
    }

    public void updateCalibrationValue(GadgetModel peripheral){
        updateDeviceCalibrationTemperature(peripheral.getAddress(), peripheral.getTemperatureCali());
        updateDeviceCalibrationHumidity(peripheral.getAddress(), peripheral.getHumidityCali());
    }

    /**
     * column is the column to set. The value is trimmed, so a null value throws. Every call commits
     * on its own, so multi-field updates are not atomic. The peripheral is put back into the cache
     * under its address.
     */
    private void updateDatabaseRow(String column, GadgetModel peripheral, String value){
        String updateSql = DeviceNameTable.getInstance().getUpdateSqlString(column, peripheral.getAddress(), value.trim());
        mDatabase.executeSQL(updateSql);
        mDatabase.commit();
        // isDatabaseChange is left untouched because the cache already holds the written value, so
        // later reads skip a full reload.
        mDevices.put(peripheral.getAddress(), peripheral);
    }

    public void updateTuyaSettings(String addr, String setting){
        // In this and the following setters, the cached model is changed before the row is
        // written. An exception during the write leaves the model changed and the row unchanged.
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral==null){
            return;
        }
        SLog.d("SetTuyaSettings", "database 00, settings="+setting);
        peripheral.setTuyaSettingString(setting);
        updateDatabaseRow("tuya_settings", peripheral, setting);
        // After updateDatabaseRow has put the model back, the lookup here always finds it.
        SLog.d("SetTuyaSettings", "database, settings="+mDevices.get(addr).getTuyaSettingString());
    }

    public void updateTuyaDeviceId(String addr, String deviceId){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral==null){
            return;
        }
        peripheral.setTuyaDeviceId(deviceId);
        updateDatabaseRow("tuya_device_id", peripheral, deviceId);
    }

    public void uploadTuyaUploadPeriodTime(String addr, long tuyaUploadPeriodTime){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral==null){
            return;
        }
        peripheral.setTuyaUploadTimePeriod(tuyaUploadPeriodTime);
        // The period is stored as decimal text and parsed back with Long.parseLong on reload.
        updateDatabaseRow("tuya_upload_period", peripheral, String.valueOf(tuyaUploadPeriodTime));
    }

    public void uploadTuyaTempSensitivity(String addr, int tuyaTempSensitivity){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral==null){
            return;
        }
        peripheral.setTuyaTemperatureSensitivity(tuyaTempSensitivity);
        // The sensitivity is stored as decimal text and parsed back with Integer.parseInt on
        // reload.
        updateDatabaseRow("tuya_temp_sensitivity", peripheral, String.valueOf(tuyaTempSensitivity));
    }

    public void uploadTuyaHumiditySensitivity(String addr, int tuyaHumiditySensitivity){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral==null){
            return;
        }
        peripheral.setTuyaHumiditySensitivity(tuyaHumiditySensitivity);
        updateDatabaseRow("tuya_humidity_sensitivity", peripheral, String.valueOf(tuyaHumiditySensitivity));
    }

    public void updateActualData(String addr, String actualData){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral==null){
            return;
        }
        peripheral.setActualData(actualData);
        updateDatabaseRow("user_data", peripheral, actualData);
    }

    public void updateLastUpdatedTime(String addr, String time){
        GadgetModel peripheral = mDevices.get(addr);
        // The text is parsed before the null and empty checks, so non-numeric text throws
        // NumberFormatException even for an address that is not cached.
        long updatedTime = TextUtils.isEmpty(time)? 0: Long.parseLong(time);

        // Empty text skips the update. Otherwise the model gets the parsed long, and the column
        // keeps the original text.
        if(peripheral == null || TextUtils.isEmpty(time)){
            return;
        }
        peripheral.setLastUpdatedTime(updatedTime);
        updateDatabaseRow("user_time", peripheral, time);
    }

    public void updateLastTempAlertTime(String addr, long lastPushTempTime){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral==null){
            return;
        }
        peripheral.setLastPushTempTime(lastPushTempTime);
        updateDatabaseRow("user_limit_temp_alert_time", peripheral, String.valueOf(lastPushTempTime));
    }

    public void updateLastHumidityAlertTime(String addr, long lastPushHumidityTime){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral==null){
            return;
        }
        peripheral.setLastPushHumidityTime(lastPushHumidityTime);
        updateDatabaseRow("user_limit_humidity_alert_time", peripheral, String.valueOf(lastPushHumidityTime));
    }

    public void updateRssi(String addr, String rssiText){
        GadgetModel peripheral = mDevices.get(addr);
        // The int is narrowed to short, so text outside the short range wraps. For example,
        // "40000" gives -25536 in the model, while the column stores "40000".
        short rssi = (short) (TextUtils.isEmpty(rssiText)? 0: Integer.parseInt(rssiText));
        if(peripheral == null || TextUtils.isEmpty(rssiText)){
            return;
        }
        peripheral.setRssi(rssi);
        updateDatabaseRow("user_rssi", peripheral, rssiText);
    }

    public void updateHistoryIndex(String addr, String historyIndex){
        GadgetModel peripheral = mDevices.get(addr);
        // As in updateLastUpdatedTime, the parse runs before the guard, and empty text skips the
        // update.
        long index = TextUtils.isEmpty(historyIndex)? 0: Long.parseLong(historyIndex);
        if(peripheral == null || TextUtils.isEmpty(historyIndex)){
            return;
        }
        peripheral.setHistoryIndex(index);
        updateDatabaseRow("history_index", peripheral, historyIndex);
    }
    public void updateDeviceMode(GadgetModel peripheral){
        // The mode is copied from the given model onto the cached instance, which may be a
        // different object. The column stores the mode's integer form from getDeviceModeInt.
        GadgetModel newPeripheral = mDevices.get(peripheral.getAddress());
        if(newPeripheral==null) return;
        newPeripheral.setDeviceMode(peripheral.getDeviceMode());
        updateDatabaseRow("device_mode", newPeripheral, String.valueOf(newPeripheral.getDeviceModeInt(newPeripheral.getDeviceMode())));
    }


    public void updateDeviceName(String addr, String name){
        GadgetModel peripheral = mDevices.get(addr);
        // A name equal to the one getName() currently returns writes nothing. A cached model whose
        // getName() is null throws here.
        if(peripheral == null || peripheral.getName().equals(name))
            return;
        peripheral.setUserDeviceName(name);
        updateDatabaseRow("name", peripheral, name);
    }

    public void updateDeviceHeaderImageUri(String addr, String uri){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral==null) {
            return;
        }
        peripheral.setImageUri(uri);
        updateDatabaseRow("user_header_uri", peripheral, uri);
    }

    public void updateTemperatureAlertState(String addr, boolean tempAlertState){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral == null)
            return;
        peripheral.setTemperatureAlertState(tempAlertState);
        // Appending to "" gives "true" or "false", which readAllAddedDevices turns back into a
        // boolean with Boolean.parseBoolean.
        updateDatabaseRow("user_limit_temp_alert", peripheral, tempAlertState + "");
    }

    public void updateHumidityAlertState(String addr, boolean humidityAlertState){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral == null)
            return;
        peripheral.setHumidityAlertState(humidityAlertState);
        updateDatabaseRow("user_limit_humidity_alert", peripheral, humidityAlertState + "");
    }

    public void updateDeviceTempMin(String addr, float tempMin){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral == null)
            return;
        peripheral.setTempMin(tempMin);
        // Float text such as 25.5f becomes "25.5" and is read back with Float.parseFloat. The
        // three min and max setters that follow store their values the same way.
        updateDatabaseRow("user_limit_temp_min", peripheral, tempMin + "");
    }

    public void updateDeviceTempMax(String addr, float tempMax){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral == null)
            return;
        peripheral.setTempMax(tempMax);
        updateDatabaseRow("user_limit_temp_max", peripheral, tempMax + "");
    }

    public void updateDeviceHumidityMin(String addr, float humidityMin){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral == null)
            return;
        peripheral.setHumidityMin(humidityMin);
        updateDatabaseRow("user_limit_humidity_min", peripheral, humidityMin + "");
    }

    public void updateDeviceHumidityMax(String addr, float humidityMax){
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral == null)
            return;
        peripheral.setHumidityMax(humidityMax);
        updateDatabaseRow("user_limit_humidity_max", peripheral, humidityMax + "");
    }

    public void updateDeviceVersion(String addr, String version) {
        GadgetModel peripheral = mDevices.get(addr);

        if(peripheral == null)
            return;
        peripheral.setDeviceVersion(version);
        updateDatabaseRow("device_version", peripheral, version);
    }

    public void updateDeviceCalibrationTemperature(String addr, float temperatureCali) {
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral == null)
            return;
        peripheral.setTemperatureCali(temperatureCali);
        // The calibration values use the same float-to-text form as the limits and come back
        // through Float.parseFloat on reload.
        updateDatabaseRow("user_temperature_cali", peripheral, temperatureCali + "");
    }

    public void updateDeviceCalibrationHumidity(String addr, float humidityCali) {
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral == null)
            return;
        peripheral.setHumidityCali(humidityCali);
        updateDatabaseRow("user_humidity_cali", peripheral, humidityCali + "");
    }

    public void updateDeviceScenes(String addr, String scenes) {
        GadgetModel peripheral = mDevices.get(addr);
        if(peripheral == null)
            return;
        peripheral.setScenes(scenes);
        updateDatabaseRow("user_scenes", peripheral, scenes);
    }


    private List<String> readAllAddedDevices(){
        // A reload happens only after an insert or delete, or while the map is empty. An empty
        // table therefore causes a new query on every call.
        if(isDatabaseChange || mDevices.size()==0){
            // Clearing replaces every cached model with a new object, so references callers took
            // before the reload no longer receive cache updates.
            mDevices.clear();
            String readSql = DeviceNameTable.getInstance().readAllData();
            QueryResult result = mDatabase.rawDatabaseQuery(readSql);
            if(result!=null){
                for(QueryResultRow resultRow: result.getQueryResults()){
                    SLog.d(TAG,"getResultRowNumber="+resultRow.getResultRowNumber());
                    String address = resultRow.getString(0);
                    // Rows without an address are skipped, because the address is the map key.
                    if(address == null)
                        continue;
                    List<String> aDevice = new ArrayList<>();
                    String cell;
                    for(int i = 0; i < resultRow.getResultRowNumber(); i++){
                        cell = resultRow.getString(i);
                        if(cell != null){
                            aDevice.add(cell);
                        }
                        else{
                            aDevice.add("");
                        }
                    }
                    // Pad rows from older schemas up to the 26 known columns
                    if(aDevice.size() < 26){
                        for(int i = aDevice.size(); i < 26; i++){
                            aDevice.add("");
                        }
                    }
                    String name = aDevice.get(1);
                    String scenes = aDevice.get(2);
                    String actualData = aDevice.get(3);
                    String updatedTime = aDevice.get(4);
                    String imageUri = aDevice.get(5);
                    String tempAlertOn = aDevice.get(6);
                    String humidityAlertOn = aDevice.get(7);
                    String tempMin = aDevice.get(8);
                    String tempMax = aDevice.get(9);
                    String humidityMin = aDevice.get(10);
                    String humidityMax = aDevice.get(11);
                    String temperatureCali = aDevice.get(12);
                    String humidityCali = aDevice.get(13);
                    String rssi = aDevice.get(14);
                    String historyIndex = aDevice.get(15);
                    String userDeviceMode = aDevice.get(16);
                    String lastPushTempTime = aDevice.get(17);
                    String lastPushHumidityTime = aDevice.get(18);
                    String deviceVersion = aDevice.get(19);

                    String tuyaDeviceId = aDevice.get(20);

                    String tuyaUploadPeriod = aDevice.get(21);
                    String tuyaTempSensitivity = aDevice.get(22);
                    String tuyaHumiditySensitivity = aDevice.get(23);

                    String share=aDevice.get(24);
                    String tuyaSettings=aDevice.get(25);

                    // Cells that are not empty must be valid numbers. Otherwise the parse throws,
                    // the load stops with the map only partly filled, and isDatabaseChange is not
                    // cleared.
                    short cRssi = (short) (TextUtils.isEmpty(rssi)? 0: Integer.parseInt(rssi));
                    float humidityMinValue = TextUtils.isEmpty(humidityMin) ? (float) 0.0 : Float.parseFloat(humidityMin);
                    float humidityMaxValue = TextUtils.isEmpty(humidityMax) ? (float) 0.0 : Float.parseFloat(humidityMax);
                    float tempMinValue = TextUtils.isEmpty(tempMin) ? (float) 0.0 : Float.parseFloat(tempMin);
                    float tempMaxValue = TextUtils.isEmpty(tempMax) ? (float) 0.0 : Float.parseFloat(tempMax);
                    float tempCali = TextUtils.isEmpty(temperatureCali) ? (float) 0.0 : Float.parseFloat(temperatureCali);
                    float tHumidityCali = TextUtils.isEmpty(humidityCali) ? (float) 0.0 : Float.parseFloat(humidityCali);
                    long index = TextUtils.isEmpty(historyIndex)? 0: Long.parseLong(historyIndex);
                    boolean aTempAlertOn = TextUtils.isEmpty(tempAlertOn) ? false:Boolean.parseBoolean(tempAlertOn);
                    boolean aHumidityAlertOn = TextUtils.isEmpty(humidityAlertOn) ? false:Boolean.parseBoolean(humidityAlertOn);
                    long userTime = TextUtils.isEmpty(updatedTime) ? 0 : Long.parseLong(updatedTime);
                    long aTempLastTime = TextUtils.isEmpty(lastPushTempTime) ? 0: Long.parseLong(lastPushTempTime);
                    long aHumidityLastTime = TextUtils.isEmpty(lastPushHumidityTime) ? 0: Long.parseLong(lastPushHumidityTime);
                    boolean bShare = TextUtils.isEmpty(share)? false:Boolean.parseBoolean(share);
                    String settings=(tuyaSettings!=null)? tuyaSettings: "";

                    // The rest of the model is filled by the setters below, using values parsed
                    // from the padded cells, with zero or false used for empty cells.
                    GadgetModel peripheral = new GadgetModel(address, actualData, false, name, 0);
                    peripheral.setScenes(scenes);
                    peripheral.setLastUpdatedTime(userTime);
                    peripheral.setImageUri(imageUri);
                    peripheral.setIsNewDevice(false);
                    peripheral.setTemperatureAlertState(aTempAlertOn);
                    peripheral.setHumidityAlertState(aHumidityAlertOn);
                    peripheral.setTempMin(tempMinValue);
                    peripheral.setTempMax(tempMaxValue);
                    peripheral.setHumidityMin(humidityMinValue);
                    peripheral.setHumidityMax(humidityMaxValue);
                    peripheral.setRssi(cRssi);
                    peripheral.setTemperatureCali(tempCali);
                    peripheral.setHumidityCali(tHumidityCali);
                    peripheral.setHistoryIndex(index);
                    peripheral.setLastPushTempTime(aTempLastTime);
                    peripheral.setLastPushHumidityTime(aHumidityLastTime);
                    peripheral.setDeviceVersion(deviceVersion);

                    peripheral.setTuyaDeviceId(tuyaDeviceId);
                    peripheral.setShare(bShare);
                    peripheral.setTuyaSettingString(settings);

                    long tuyaUploadPeriodTime = TextUtils.isEmpty(tuyaUploadPeriod) ? 0 : Long.parseLong(tuyaUploadPeriod);
                    peripheral.setTuyaUploadTimePeriod(tuyaUploadPeriodTime);
                    int aTempSensitivity = TextUtils.isEmpty(tuyaTempSensitivity) ? 0 : Integer.parseInt(tuyaTempSensitivity);
                    peripheral.setTuyaTemperatureSensitivity(aTempSensitivity);
                    int aHumiditySensitivity = TextUtils.isEmpty(tuyaHumiditySensitivity) ? 0 : Integer.parseInt(tuyaHumiditySensitivity);
                    peripheral.setTuyaHumiditySensitivity(aHumiditySensitivity);

                    int aUserDeviceMode = TextUtils.isEmpty(userDeviceMode) ? 0 : Integer.parseInt(userDeviceMode);
                    // The stored integer is turned back into the mode by setDeviceModeInt, the
                    // reverse of getDeviceModeInt in insertNewRecord and updateDeviceMode.
                    peripheral.setDeviceModeInt(aUserDeviceMode);
                    SLog.d(TAG,"readAllAddedDevices tuyaDeviceId="+tuyaDeviceId+",mac="+address);
                    mDevices.put(address,peripheral);

                }
            }
        }

        // The flag is cleared whether or not a reload happened. Only the next insert or delete
        // sets it again.
        isDatabaseChange = false;
        return new ArrayList<>(mDevices.keySet());
    }

}
