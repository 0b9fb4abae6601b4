/*
 * Builds a CSV file of one gadget's stored readings on an AsyncTask background thread. It steps
 * through a date range at a fixed interval in seconds and writes a row for each step that matches
 * a stored reading. The constructor indexes the model's data points by seconds. doInBackground
 * then walks the range, looks each step up in that index, adds the model's temperature and
 * humidity offsets and the user's unit setting, and writes rows with opencsv. The lifecycle
 * methods pass begin, progress, completion, error and cancellation on to a Client on the UI
 * thread.
 */
package com.belnenix.smartsensor.view.history;

import android.content.Context;
import android.os.AsyncTask;

import com.opencsv.CSVWriter;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.app.MainApplication;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.peripheral.belnenixSensorUtils.RHTDataPoint;
import com.belnenix.smartsensor.utils.CalcUtils;
import com.belnenix.smartsensor.utils.Converter;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.Settings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CSVExporter extends AsyncTask<Void, Integer, File> {

    private static final String TAG = "CSVExporter";

    private Client client;
    private GadgetModel mGadgetModel;
    private Date startDate, endDate;
    /**
     * Loop step in seconds for doInBackground; it must be above zero or the loop never advances.
     */
    private int sampleRateSeconds;

    private List<RHTDataPoint> deviceDataPoints;
    /**
     * Keyed by each point's T201Data.accurateTimeToMinute value divided by 1000, the same unit as
     * the loop variable in doInBackground; points with equal keys keep only the later one in list
     * order.
     */
    private Map<Long, RHTDataPoint> dataPointMap = new HashMap<>();

    public CSVExporter(Client client, GadgetModel model, Date startDate, Date endDate, int sampleRateSeconds) {
        this.client = client;
        this.mGadgetModel = model;
        this.startDate = startDate;
        this.endDate = endDate;
        this.sampleRateSeconds = sampleRateSeconds;
        // The map is filled once here, so points the model gains after construction are not
        // exported.
        this.deviceDataPoints = mGadgetModel.getDeviceDataPoints();

        for (RHTDataPoint rhtDataPoint : this.deviceDataPoints) {
            dataPointMap.put(T201Data.accurateTimeToMinute(rhtDataPoint.getTimestamp()) / 1000, rhtDataPoint);
        }
    }

    @Override
    public void onPreExecute() {
        client.onExportBegin();
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        // publishProgress is only called with a single value, so only the first element is read.
        client.onExportProgress(values[0]);
    }

    @Override
    public void onPostExecute(File result) {
        // AsyncTask calls this only when the task was not cancelled, so a null here comes from an
        // exception caught in doInBackground.
        if (result != null) {
            client.onExportComplete(result);
        } else {
            client.onExportError();
        }
    }

    @Override
    public void onCancelled() {
        client.onExportCancelled();
    }

    @Override
    public File doInBackground(Void... voids) {
        try {
            // Read once so the header and every row use the same unit.
            boolean fahrenheit = Settings.getInstance().isTemperatureUnitFahrenheit();

            Context ctx = MainApplication.getContext();
            if (isCancelled()) return null;

            publishProgress(0);

            // Slashes are stripped from the gadget name so it stays one file name; an earlier
            // export of the same gadget is replaced.
            final File csvFile = new File(MainApplication.getDownloadStorageDir(), String.format(Locale.US, "%s.csv", mGadgetModel.getName().replaceAll("/", "")));
            csvFile.delete();
            final CSVWriter writer = new CSVWriter(new FileWriter(csvFile));

            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

            String temperatureColumnHeader;
            // The offset is added to Fahrenheit readings below, so it is held in Fahrenheit
            // degrees and converted for the Celsius header; a positive offset selects the "plus"
            // string resource, zero or negative the other one.
            Float tempCali = mGadgetModel.getTemperatureCali();
            if (tempCali == 0.0F) {
                temperatureColumnHeader = fahrenheit ? ctx.getString(R.string.csv_column_head_temperature_fahrenheit) : ctx.getString(R.string.csv_column_head_temperature_celsius);
            }
            else {
                if (fahrenheit) {
                    temperatureColumnHeader = tempCali > 0 ? ctx.getString(R.string.csv_column_head_temp_f_plus, tempCali) : ctx.getString(R.string.csv_column_head_temp_f, tempCali);
                }
                else {
                    temperatureColumnHeader = tempCali > 0 ? ctx.getString(R.string.csv_column_head_temp_c_plus, Converter.convertToCUnit(tempCali)) : ctx.getString(R.string.csv_column_head_temp_c, Converter.convertToCUnit(tempCali));
                }
            }

            String rhColumnHeaderStr;
            Float rhCali = mGadgetModel.getHumidityCali();
            if (rhCali == 0.0F) {
                rhColumnHeaderStr = ctx.getString(R.string.csv_column_head_relative_humidity);
            }
            else {
                rhColumnHeaderStr = rhCali > 0 ? ctx.getString(R.string.csv_column_head_rh_plus, rhCali) : ctx.getString(R.string.csv_column_head_rh, rhCali);
            }

            String[] columnHeading = new String[] { ctx.getString(R.string.timestamp),
                                                    temperatureColumnHeader,
                                                    rhColumnHeaderStr };
            writer.writeNext(columnHeading);

            // Align the start to a whole minute so it matches the keys of dataPointMap.
            Calendar cal = Calendar.getInstance();
            cal.setTime(startDate);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);

            // Both bounds are whole seconds; the start has no seconds part, so with a step that is
            // a multiple of 60 every d can match a minute-aligned key, while the end is not
            // rounded.
            long startDateTimeStamp = (int) (cal.getTime().getTime() / 1000);
            long endDateTimeStamp = (int) (endDate.getTime() / 1000);

            // One hundredth of the range, so count runs up to 100: with range 6000 s and rate 60,
            // step is 60, d=60 passes 0 and publishes 1, d=120 passes 60 and publishes 2, and
            // d=6000 publishes 100.
            float step = (endDateTimeStamp - startDateTimeStamp) / 100.0f;

            int count = 0;
            for (long d = startDateTimeStamp; d <= endDateTimeStamp; d += sampleRateSeconds) {

                // count rises by at most one per iteration, so if sampleRateSeconds is larger than
                // step the reported progress lags behind d.
                if (d > startDateTimeStamp + (count * step)) {
                    publishProgress(++count);
                    // Cancellation is only checked when progress advances; the partly written file
                    // is closed and left on disk.
                    if (isCancelled()) {
                        writer.close();
                        return null;
                    }
                }

                if (dataPointMap.containsKey(d)) {
                    RHTDataPoint dataPoint = dataPointMap.get(d);

                    if (dataPoint != null) {
                        // Fahrenheit rows add the offset directly, e.g. 68.0 with offset -1.5
                        // gives 66.5; Celsius rows use the sensor's Celsius value when the offset
                        // is zero, otherwise apply the offset in Fahrenheit and convert.
                        float currentTemp = mGadgetModel.getTemperatureCali();
                        
                        if (fahrenheit) currentTemp = dataPoint.getTemperatureFahrenheit() + currentTemp;
                        else {
                            if (currentTemp == 0.0F) currentTemp = dataPoint.getTemperatureCelsius();
                            else currentTemp = Converter.convertToC(dataPoint.getTemperatureFahrenheit() + currentTemp);
                        }

                        // The humidity offset is added without clamping, so 98 plus 5 gives 103.
                        float currentRH = dataPoint.getRelativeHumidity() + mGadgetModel.getHumidityCali();

                        // The key is converted back to milliseconds; SimpleDateFormat formats it
                        // in the device's default time zone.
                        String[] values = new String[] { simpleDateFormat.format(new Date(d * 1000)), CalcUtils.scale(currentTemp), CalcUtils.scale(currentRH) };

                        writer.writeNext(values);
                    }
                }
            }

            writer.close();

            return csvFile;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes each named file into one archive under the part of its path after the last '/',
     * copying 2048 bytes at a time; two files with the same base name raise an exception, and
     * every exception is only printed, so the caller cannot see a failure.
     */
    private static void zip(String[] files, String zipFile) {
        BufferedInputStream origin = null;
        try {
            ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
            byte data[] = new byte[2048];

            for (int i = 0; i < files.length; i++) {
                LogUtils.v("Adding: " + files[i]);
                FileInputStream fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi, 2048);

                ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
                out.putNextEntry(entry);
                int count;

                while ((count = origin.read(data, 0, 2048)) != -1) {
                    out.write(data, 0, count);
                }
                origin.close();
            }

            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface Client {
        void onExportBegin();
        void onExportProgress(int progress);
        void onExportComplete(File file);
        void onExportCancelled();
        void onExportError();
        GadgetModel getGadgetModel();
    }
}
