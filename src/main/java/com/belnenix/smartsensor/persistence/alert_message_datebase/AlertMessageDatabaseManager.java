/*
 * Stores temperature and humidity alerts in a local database and keeps an in-memory list per
 * address of the alerts read so far, newest first. init must run once with a context before
 * getInstance, which throws until then. readMoreAlertMessage pages older rows in, using the cached
 * count as the query offset and appending them. readNewAlertMessage fetches rows newer than the
 * head of the cache and puts them in front. insertNewAlertMessage writes straight to the database
 * without touching the cache, and delDeviceAlertData clears both.
 */
package com.belnenix.smartsensor.persistence.alert_message_datebase;

import android.content.Context;
import android.content.res.Resources;

import com.belnenix.database_library.DatabaseFacade;
import com.belnenix.database_library.attributes.DatabaseAttributes;
import com.belnenix.database_library.database_object.AbstractDatabaseObject;
import com.belnenix.database_library.parser.QueryResult;
import com.belnenix.database_library.parser.QueryResultRow;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.persistence.alert_message_datebase.table.AlertMessageTable;
import com.belnenix.smartsensor.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class AlertMessageDatabaseManager {
    public static final int ALERT_TYPE_TEMPERATURE = 0;
    public static final int ALERT_TYPE_HUMIDITY = 1;
    private static final String TAG = "ABAB" + AlertMessageDatabaseManager.class.getSimpleName();

    // Data Attributes
    private static final int DATABASE_VERSION = 1;

    // Instance
    private static AlertMessageDatabaseManager mInstance = null;
    /**
     * Per-address alert cache, newest first. The synchronized wrapper makes each single map call
     * atomic; the ArrayLists inside are not guarded, and callers receive those same list objects.
     */
    private Map<String, List<AlertBean>> alertMessageMap = Collections.synchronizedMap(new HashMap<String, List<AlertBean>>());

    // Member Attributes
    private final DatabaseFacade mDatabase;
    /**
     * Selects the test database name instead of the normal one; fixed at construction.
     */
    protected final boolean mTestInProgress;

    protected AlertMessageDatabaseManager(Context context, boolean isTestInProgress) {
        this.mTestInProgress = isTestInProgress;
        Context appContext = context.getApplicationContext();
        mDatabase = new DatabaseFacade(context, this.getPermanentDatabaseAttributes(appContext));
    }

    public static synchronized AlertMessageDatabaseManager getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException(String.format("%s -> %s has not been initialized yet!", TAG, TAG));
        }
        return mInstance;
    }

    public static synchronized boolean init(Context context) {
        return init(context, false);
    }

    /**
     * A second call returns false and keeps the first instance, ignoring the new context and test
     * flag; a null context throws only while no instance exists.
     */
    public static synchronized boolean init(Context context, boolean isTestMode) {
        if (mInstance != null) return false;
        // Validate parameters
        if (context == null) {
            throw new IllegalArgumentException(String.format("%s: init -> Received null context.", TAG));
        }
        // Create the database
        mInstance = new AlertMessageDatabaseManager(context.getApplicationContext(), isTestMode);
        return true;
    }

    /**
     * Only the alert table is listed, so the database holds that single table.
     */
    private Queue<AbstractDatabaseObject> getListPermanentTables() {
        final Queue<AbstractDatabaseObject> dbObjects = new LinkedList<>();
        dbObjects.add(AlertMessageTable.getInstance());
        return dbObjects;
    }

    private DatabaseAttributes getPermanentDatabaseAttributes(Context context) {
        Resources res = context.getResources();
        return new DatabaseAttributes(this.mTestInProgress ? context.getString(R.string.alert_database_test) : res.getString(R.string.alert_database), DATABASE_VERSION, this.getListPermanentTables(), true);
    }


    /**
     * Returns the cached list itself when it holds any alert. Otherwise it loads the first page at
     * offset 0 and returns that page, which matches the new cache in content but is a separate
     * list.
     */
    public List<AlertBean> readAlertMessage(String deviceAddress) {
        List<AlertBean> alertBeans;
        if (alertMessageMap.containsKey(deviceAddress)) {
            alertBeans = alertMessageMap.get(deviceAddress);

        } else {
            alertBeans = new ArrayList<>();

        }

        if (alertBeans == null || alertBeans.size() <= 0) {
            return readMoreAlertMessage(deviceAddress);
        }
        return alertBeans;
    }


    /**
     * With an empty cache this loads the first page, as readAlertMessage does; otherwise it
     * fetches only alerts newer than the cached head and returns the whole cached list.
     */
    public List<AlertBean> getNewAlertMessage(String deviceAddress){

        List<AlertBean> alertBeans;
        if (alertMessageMap.containsKey(deviceAddress)) {
            alertBeans = alertMessageMap.get(deviceAddress);

        } else {
            alertBeans = new ArrayList<>();

        }

        if (alertBeans == null || alertBeans.size() <= 0) {
            return readMoreAlertMessage(deviceAddress);
        }else {
            return readNewAlertMessage(deviceAddress);
        }

    }


    /**
     * Precondition: the device's cache holds at least one alert, because its first element's
     * timestamp bounds the query; getNewAlertMessage checks this before calling.
     */
    public List<AlertBean> readNewAlertMessage(String deviceAddress) {
        List<AlertBean> alertBeanList = new ArrayList<>();//列表保存最新从数据库获取到的数据
        List<AlertBean> alertBeans=new ArrayList<>();
        if (alertMessageMap.containsKey(deviceAddress)) {
            alertBeans = alertMessageMap.get(deviceAddress);
        }
        String sqlQuery = AlertMessageTable.getInstance().readNewAlertToDevice(deviceAddress,alertBeans.get(0).getAlertTimestamp());
        QueryResult result = this.mDatabase.rawDatabaseQuery(sqlQuery);
        if (result == null) {
            LogUtils.d("readAlertMessage result is null sqlQuery=" + sqlQuery);
        } else {
            List<QueryResultRow> results = result.getQueryResults();
            // Columns are read by position as address, timestamp, type, temperature and humidity,
            // so the table's query must select them in that order.
            for (QueryResultRow resultRow : results) {
                String address = resultRow.getString(0);
                Long timestamp = resultRow.getLong(1);
                int alertType = resultRow.getInt(2);
                float alertTemperature = resultRow.getFloat(3);
                float alertHumidity = resultRow.getFloat(4);
                AlertBean alertBean = new AlertBean(address, timestamp, alertType, alertTemperature, alertHumidity);
                alertBeanList.add(alertBean);
                LogUtils.d(alertBean.toString());
            }
            // New rows arrive oldest first; they go in front of the cache newest first.
            Collections.reverse(alertBeanList);
            alertBeans.addAll(0,alertBeanList);
            alertMessageMap.put(deviceAddress,alertBeans);
        }
        // Returns the whole cached list, not just the new rows; a null query result leaves the
        // cache unchanged.
        return  alertBeans;
    }


    /**
     * The offset is the number of alerts already cached, e.g. 20 cached alerts make the query skip
     * the first 20 rows. The page is appended to the cache and only the page is returned; an empty
     * list means no rows came back or the result was null.
     */
    public List<AlertBean> readMoreAlertMessage(String deviceAddress) {
        List<AlertBean> alertBeans;
        if (alertMessageMap.containsKey(deviceAddress)) {
            alertBeans = alertMessageMap.get(deviceAddress);
        } else {
            alertBeans = new ArrayList<>();
        }
        List<AlertBean> list = new ArrayList<>();
        int offset = alertBeans.size();
        String sqlQuery = AlertMessageTable.getInstance().readAlertToDeviceLimit(deviceAddress,  offset);
        QueryResult result = this.mDatabase.rawDatabaseQuery(sqlQuery);
        if (result == null) {
            LogUtils.d("readAlertMessage result is null sqlQuery=" + sqlQuery);
        } else {
            List<QueryResultRow> results = result.getQueryResults();
            for (QueryResultRow resultRow : results) {
                String address = resultRow.getString(0);
                Long timestamp = resultRow.getLong(1);
                int alertType = resultRow.getInt(2);
                float alertTemperature = resultRow.getFloat(3);
                float alertHumidity = resultRow.getFloat(4);
                AlertBean alertBean = new AlertBean(address, timestamp, alertType, alertTemperature, alertHumidity);
                list.add(alertBean);
                LogUtils.d(alertBean.toString());
            }
            alertBeans.addAll(list);
            alertMessageMap.put(deviceAddress,alertBeans);
        }
        return list;
    }


    /**
     * The address is trimmed before it is written, and the insert is committed at once. The cache
     * is left as it is, so readers pick the alert up through getNewAlertMessage.
     */
    public void insertNewAlertMessage(AlertBean alertBean) {
        LogUtils.d(alertBean.toString());
        String insertSql = AlertMessageTable.getInstance().insertNewAlert(alertBean.getDeviceAddress().trim(), alertBean.getAlertTimestamp(), alertBean.getAlertType(), alertBean.getAlertTemperature(), alertBean.getAlertHumidity());
        this.mDatabase.executeSQL(insertSql);
        this.mDatabase.commit();
    }


    /**
     * Deletes the device's stored rows and commits, then drops its cache entry so the next read
     * starts again from offset 0.
     */
    public void delDeviceAlertData(String deviceAddress) {
        String deleteSql = AlertMessageTable.getInstance().deleteDeviceHistorySql(deviceAddress);
        this.mDatabase.executeSQL(deleteSql);
        this.mDatabase.commit();
        if (alertMessageMap.containsKey(deviceAddress)) {
            alertMessageMap.remove(deviceAddress);
        }

    }


}
