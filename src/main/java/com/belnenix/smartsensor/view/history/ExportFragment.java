/*
 * Lets the user pick a start and end date and time plus a sampling interval for one device's
 * stored history, then writes that range to a CSV file and offers it through the system share
 * sheet. The device is found in DeviceHistoryDataManager by the address passed in the fragment
 * arguments, and its data points set the initial range and the earliest selectable date. The start
 * and end sections each switch between a read-only label and visible pickers, and only one section
 * is open at a time. Leaving an edit mode saves the picker value into startDate or endDate and
 * enables export only when the end is later than the start. Export first requests storage
 * permission, then runs a CSVExporter whose Client callbacks come back to this same instance to
 * show and dismiss a wait dialog and to share the result.
 */
package com.belnenix.smartsensor.view.history;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.henley.permissionhelper.OnPermissionsCallback;
import com.henley.permissionhelper.Permission;
import com.henley.permissionhelper.PermissionHelper;
import com.henley.permissionhelper.Rationale;
import com.kongzue.dialog.v3.WaitDialog;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.app.MainApplication;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;
import com.belnenix.smartsensor.peripheral.belnenixSensorUtils.RHTDataPoint;
import com.belnenix.smartsensor.persistence.DeviceHistoryDataManager;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.ToastUtils;
import com.belnenix.smartsensor.view.HomeActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Objects;

public class ExportFragment extends DialogFragment implements CSVExporter.Client{

    private static final String TAG = "ExportFragment";

    /**
     * Argument key that newInstance writes the device address under and onCreateView reads it back
     * from.
     */
    private static final String ADDRESS_PARAMETER = "deviceAddress";


    private View exportButton;

    private DatePicker startDatePicker;
    private TimePicker startTimePicker;
    private DatePicker endDatePicker;
    private TimePicker endTimePicker;

    /**
     * Saved range bounds: set from the data points in onCreateView and re-read from the pickers
     * only when an edit mode is exited, so they can differ from what open pickers show.
     */
    private Date startDate;
    private Date endDate;

    private Spinner frequencySpinner;

    /**
     * Index 0 is used as the earliest point and the last index as the latest, so the range
     * defaults assume the list is ordered by timestamp.
     */
    private List<RHTDataPoint> deviceDataPoints;


    private CSVExporter exporter;
    private GadgetModel mGadgetModel;

    private CSVExporter.Client exportClient;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Drops the dialog's title bar so only the inflated layout is shown.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Arguments set here are kept by the framework when the fragment is re-created, which is why
     * the address travels in a Bundle and not in a constructor.
     */
    public static ExportFragment newInstance(String gadgetAddress){
        ExportFragment exportFragment = new ExportFragment();
        Bundle args = new Bundle();
        args.putString(ADDRESS_PARAMETER, gadgetAddress);
        exportFragment.setArguments(args);

        return exportFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // cancel() only asks the host activity to go home and then returns, so the lookup below
        // still runs with this address.
        String gadgetAddress = getArguments().getString(ADDRESS_PARAMETER);
        if (TextUtils.isEmpty(gadgetAddress)){
            cancel();
        }
        mGadgetModel = DeviceHistoryDataManager.getInstance().getDeviceFromHistoryDataList(gadgetAddress);
        if (mGadgetModel == null){
            cancel();
        }
        // Stays null when no model was found; every later check treats null the same as an empty
        // history.
        deviceDataPoints = mGadgetModel != null ? mGadgetModel.getDeviceDataPoints() : null;
        View view = inflater.inflate(R.layout.fragment_export, container, false);
        // The options are minutes. Up to 60 they are shown as minutes; above that, as whole hours
        // by integer division, e.g. 120 gives 2 and 90 gives 1. The labels keep the array's order,
        // so export() can use the spinner position to index back into the same array.
        int[] sampleRateOptions = getResources().getIntArray(R.array.sample_rate_options);
        String[] sampleRateStrings = new String[sampleRateOptions.length];

        for (int i = 0; i < sampleRateOptions.length; i++) {
            int minutes = sampleRateOptions[i];
            if (minutes <= 60) {
                sampleRateStrings[i] = getResources().getString(
                        R.string.time_with_unit, minutes,
                        getResources().getString(R.string.minute_abbr));
            } else {
                // Use hours
                int hours = minutes / 60;
                sampleRateStrings[i] = getResources().getString(
                        R.string.time_with_unit, hours,
                        getResources().getString(R.string.hours_abbr));

            }
        }
        ArrayAdapter<String> frequencyAdapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                sampleRateStrings);
        frequencySpinner = view.findViewById(R.id.frequency_spinner);
        frequencySpinner.setAdapter(frequencyAdapter);
        startDatePicker = view.findViewById(R.id.start_date_picker);
        startTimePicker = view.findViewById(R.id.start_time_picker);
        final TextView startTimeView = view
                .findViewById(R.id.selected_start_time);

        // With no history, both ends are set to the current moment, so the range is empty until
        // the user edits one end.
        if (deviceDataPoints == null || deviceDataPoints.size() <= 0) {
            // The database is empty. Arbitrarily select a time
            startDate = new Date();
            endDate = new Date();
        } else {
            startDate = new Date(deviceDataPoints.get(0).getTimestamp());
            endDate = new Date(deviceDataPoints
                    .get(deviceDataPoints.size() - 1).getTimestamp());
        }

        prepareDateTimeView(startDatePicker, startTimePicker, startTimeView,
                startDate);

        endDatePicker = view.findViewById(R.id.end_date_picker);
        endTimePicker = view.findViewById(R.id.end_time_picker);
        TextView endTimeView = view
                .findViewById(R.id.selected_end_time);
        prepareDateTimeView(endDatePicker, endTimePicker, endTimeView, endDate);
        exportButton = view.findViewById(R.id.export_button);

        // Tapping the label always opens the start pickers, while the edit button toggles them
        // open or closed.
        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditStartTimeMode();
            }
        });
        view.findViewById(R.id.edit_start_time).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleEditStartTimeMode();
                    }
                });
        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enterEditEndTimeMode();
            }
        });
        view.findViewById(R.id.edit_end_time).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toggleEditEndTimeMode();
                    }
                });
        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //这里需要判断是否拥有读写手机储存的权限
                PermissionHelper.with(getActivity()).permissions(Permission.GROUP_STORAGE)
                        .requestCode(100)
                        .callback(new OnPermissionsCallback() {
                            @Override
                            public void onPermissionsGranted(int requestCode, List<String> grantedList, int grantType) {
                                LogUtils.d("SUCCESS");
                                export();
                            }

                            @Override
                            public void onPermissionsDenied(int requestCode, List<String> deniedList) {
                                String title = getResources().getString(R.string.permission_fail_tip_title);
                                String message = getResources().getString(R.string.permission_fail_tip_message);
                                String setting = getResources().getString(R.string.permission_fail_tip_setting);
                                String cancel = getResources().getString(R.string.permission_fail_tip_cancel);

                                new AlertDialog.Builder(getActivity())
                                        .setTitle(title)
                                        .setMessage(message)
                                        .setNegativeButton(cancel, null)
                                        .setPositiveButton(setting, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                PermissionHelper.startPackageSettings(Objects.requireNonNull(getActivity()));
                                            }
                                        })
                                        .create()
                                        .show();
                            }

                            // Only logs, so no rationale is shown to the user before the request.
                            @Override
                            public void onShowRequestPermissionRationale(int requestCode, List<String> permissions, final Rationale rationale) {
                                LogUtils.d("onShowRequestPermissionRationale");
                            }
                        })
                        .request();


            }
        });
        // Leaves the export screen the same way as a missing device does.
        view.findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                cancel();
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Sets the pickers to the given date and limits the date picker to the span from the first
     * data point (or now, if there is none) to now. Each picker's listener reads the other
     * picker's current value, so the label always shows the combined date and time. The lower
     * bound covers only the date, so times earlier in the first day can still be chosen.
     */
    private void prepareDateTimeView(final DatePicker datePicker,
                                     final TimePicker timePicker, final TextView dateTimeView, Date date) {

        // Prepare the calendar for that date
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        datePicker.setMaxDate(System.currentTimeMillis());

        // Need to prevent the user from choosing times prior to the first data
        // recorded in the
        // database.
        Date minimumDate = deviceDataPoints != null && !deviceDataPoints.isEmpty()
                ? new Date(deviceDataPoints.get(0).getTimestamp()) : new Date();
        datePicker.setMinDate(minimumDate.getTime());
        // The time is set before the time listener is attached, so these calls do not update the
        // label; the final call below writes it once.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        datePicker.init(calendar.get(Calendar.YEAR), calendar
                .get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        setDateTimeViewText(dateTimeView, getDateTime(view,
                                timePicker));
                    }
                });
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay,
                                      int minute) {
                setDateTimeViewText(dateTimeView, getDateTime(datePicker, view));
            }
        });
        // Writes the initial label, since neither listener has fired yet.
        setDateTimeViewText(dateTimeView, getDateTime(datePicker, timePicker));
    }

    /**
     * Edit mode has no separate flag; it is read from whether the start time picker is visible.
     */
    public void toggleEditStartTimeMode() {
        if (isInEditStartTimeMode()) {
            exitEditStartTimeMode();
        } else {
            enterEditStartTimeMode();
        }
    }

    private boolean isInEditStartTimeMode() {
        return getView().findViewById(R.id.start_time_picker).getVisibility() == View.VISIBLE;
    }

    /**
     * Opening the start section first closes the end section, which saves endDate. Export stays
     * disabled while a picker is open.
     */
    public void enterEditStartTimeMode() {
        if (isInEditEndTimeMode()) {
            exitEditEndTimeMode();
        }
        ((TextView) (getView().findViewById(R.id.edit_start_time)))
                .setText(R.string.ok);
        getView().findViewById(R.id.export_button)
                .setEnabled(false);
        startDatePicker.setVisibility(View.VISIBLE);
        startTimePicker.setVisibility(View.VISIBLE);
        ((ScrollView) getView())
                .smoothScrollBy(0, startDatePicker.getTop());

    }

    /**
     * Saves the picked start, then re-checks the range. The enable above is overridden, e.g. start
     * 10:00 and end 10:00 leaves export disabled because the end must be strictly later.
     */
    private void exitEditStartTimeMode() {
        ((TextView) (getView().findViewById(R.id.edit_start_time)))
                .setText(R.string.action_edit);
        getView().findViewById(R.id.export_button)
                .setEnabled(true);
        startDatePicker.setVisibility(View.GONE);
        startTimePicker.setVisibility(View.GONE);

        getView().findViewById(R.id.end_time_section).setVisibility(View.VISIBLE);
        startDate = getDateTime(startDatePicker, startTimePicker);

        exportButton.setEnabled(endDate.getTime() > startDate.getTime());

    }

    public void toggleEditEndTimeMode() {
        if (isInEditEndTimeMode()) {
            exitEditEndTimeMode();
        } else {
            enterEditEndTimeMode();
        }
    }

    private boolean isInEditEndTimeMode() {
        return getView().findViewById(R.id.end_time_picker).getVisibility() == View.VISIBLE;
    }

    /**
     * Mirrors enterEditStartTimeMode but does not scroll.
     */
    public void enterEditEndTimeMode() {
        if (isInEditStartTimeMode()) {
            exitEditStartTimeMode();
        }
        ((TextView) (getView().findViewById(R.id.edit_end_time)))
                .setText(R.string.ok);
        getView().findViewById(R.id.export_button)
                .setEnabled(false);

        endDatePicker.setVisibility(View.VISIBLE);
        endTimePicker.setVisibility(View.VISIBLE);
    }

    private void exitEditEndTimeMode() {
        ((TextView) (getView().findViewById(R.id.edit_end_time)))
                .setText(R.string.action_edit);
        getView().findViewById(R.id.export_button)
                .setEnabled(true);

        endDatePicker.setVisibility(View.GONE);
        endTimePicker.setVisibility(View.GONE);

        getView().findViewById(R.id.start_time_section).setVisibility(
                View.VISIBLE);
        // Saves the picked end and applies the same strict end-after-start check as the start
        // section.
        endDate = getDateTime(endDatePicker, endTimePicker);
        exportButton.setEnabled(endDate.getTime() > startDate.getTime());
    }

    /**
     * Reads the pickers directly rather than startDate and endDate, so values in a picker that is
     * still open are used too.
     */
    public void export() {
        LogUtils.i("Export");
        if (mGadgetModel != null){
            int sampleRateIndex = frequencySpinner
                    .getSelectedItemPosition();
            // The spinner position indexes the same array the labels were built from; the value is
            // in minutes.
            int sampleRate = getResources().getIntArray(
                    R.array.sample_rate_options)[sampleRateIndex];

            // The interval passed on is 60 times the minute value, e.g. 15 becomes 900.
            exporter = new CSVExporter(this, mGadgetModel, getDateTime(startDatePicker,
                    startTimePicker), getDateTime(endDatePicker,
                    endTimePicker), 60 * sampleRate);
            exporter.execute();
        }else {
            cancel();
        }
    }

    /**
     * Casts the host to HomeActivity, so this fragment must be hosted there. Does nothing once
     * detached.
     */
    public void cancel() {
        LogUtils.i("Cancel");
        if (getActivity() != null){
            ((HomeActivity) getActivity()).backToHomePage();
        }
    }

    /**
     * Formats with the default locale: a long date and a short time inserted into the
     * selected_date_time string.
     */
    public void setDateTimeViewText(TextView dateTimeView, Date date) {
        String dateText = DateFormat.getDateInstance(DateFormat.LONG).format(
                date);
        String timeText = DateFormat.getTimeInstance(DateFormat.SHORT).format(
                date);
        dateTimeView.setText(getResources().getString(
                R.string.selected_date_time, dateText, timeText));
    }

    /**
     * Builds the date in the default time zone with seconds and milliseconds at zero. DatePicker's
     * month is zero-based, the same as GregorianCalendar expects.
     */
    public static Date getDateTime(DatePicker datePicker,
                                             TimePicker timePicker) {
        return new GregorianCalendar(datePicker.getYear(), datePicker
                .getMonth(), datePicker.getDayOfMonth(), timePicker
                .getCurrentHour(), timePicker.getCurrentMinute()).getTime();
    }


    @Override
    public void onExportProgress(int progress) {

    }

    /**
     * Returns the exporter from the most recent export, or null before the first one.
     */
    public CSVExporter getExporter(){
        return exporter;
    }

    /**
     * Lets the exporter read the device whose data it writes.
     */
    @Override
    public GadgetModel getGadgetModel() {
        return mGadgetModel;
    }

    @Override
    public void onExportBegin() {
        // The dialog is dismissed when the export completes or fails.
        WaitDialog.show((AppCompatActivity) getActivity(), "Wait...");
    }

    @Override
    public void onExportCancelled() {

    }

    /**
     * Closes the wait dialog opened in onExportBegin, then hands the file to the share sheet.
     */
    @Override
    public void onExportComplete(File file) {
        WaitDialog.dismiss();

        shareFile(getContext(),file );
    }

    /**
     * Closes the wait dialog and shows a short toast through the application context.
     */
    @Override
    public void onExportError() {
        WaitDialog.dismiss();
        ToastUtils.showShort(MainApplication.getContext(), getString(R.string.export_error));
    }

    /**
     * 分享文件
     *
     * @param file    分享文件的对象
     */
    public static void shareFile(Context context, File file) {
        try {
            // A null or missing file does nothing, with no message to the user.
            if (file != null && file.exists()) {
                LogUtils.w(file.getPath());
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // The authority is the package name plus ".fileprovider", which must match the
                // provider declared for the app, and the file must lie inside that provider's
                // configured paths.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
                shareIntent.setType("text/csv");
                // NEW_TASK allows starting the chooser from a context that is not an activity.
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Gives the receiving app read access to the content URI.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(Intent.createChooser(shareIntent, "分享文件"));
            }
        } catch (Exception e) {
            // Any failure, such as a file outside the provider's paths, is only logged.
            LogUtils.w(e);
        }
    }
}
