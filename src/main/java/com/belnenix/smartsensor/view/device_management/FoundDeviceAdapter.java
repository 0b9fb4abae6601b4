/*
 * Binds each discovered GadgetModel to a list row, showing the device type string as the name and
 * the address as the id. It picks a type icon from that string and a signal icon from the RSSI.
 * setAddDeviceType sets one mode for the whole list, and convert reads it to hide or show the add
 * button on every row alike. Change the mode before rows are bound, or rebind them afterwards.
 */
package com.belnenix.smartsensor.view.device_management;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.config.CommonConfig;
import com.belnenix.smartsensor.peripheral.belnenixSensor.external.GadgetModel;

public class FoundDeviceAdapter extends BaseQuickAdapter<GadgetModel, BaseViewHolder> {
    private Context mContext = null;
    /**
     * Add-flow mode read on each bind: if it equals CommonConfig.ADD_DEVICE_TYPE_WIFI_SENSOR the
     * add button is hidden (GONE), and any other value, including the default 0, shows it.
     */
    private int mAddDeviceType = 0;

    public FoundDeviceAdapter(int layoutResId , Context context) {
        super(layoutResId);
        mContext = context ;
    }

    /**
     * Only stores the value; rows already on screen keep their current button state until the
     * adapter binds them again.
     */
    public void setAddDeviceType(int type){
        mAddDeviceType = type ;
    }

    @Override
    protected void convert(BaseViewHolder helper, GadgetModel item) {
        ImageView deviceTypeIcon = helper.getView(R.id.new_device_list_type_icon);
        Button addBtn = helper.getView(R.id.new_device_list_item_add_btn);
        TextView deviceNameView = helper.getView(R.id.new_device_list_device_name);
        TextView deviceIdView = helper.getView(R.id.new_device_list_device_id);
        ImageView signalIcon = helper.getView(R.id.signal_icon);

        deviceNameView.setText(item.getDeviceType());
        deviceIdView.setText(item.getAddress());
        if(mAddDeviceType == CommonConfig.ADD_DEVICE_TYPE_WIFI_SENSOR){
            addBtn.setVisibility(View.GONE);
        }else{
            addBtn.setVisibility(View.VISIBLE);
        }

        // Type strings other than these four, matched ignoring case, leave the ImageView holding
        // whatever image it already had.
        if(item.getDeviceType().equalsIgnoreCase("T201")){
            deviceTypeIcon.setImageResource(R.drawable.sensor_t201_icon);
        }else if(item.getDeviceType().equalsIgnoreCase("T301")){
            deviceTypeIcon.setImageResource(R.drawable.sensor_t301_icon);
        }else if(item.getDeviceType().equalsIgnoreCase("T306")){
            deviceTypeIcon.setImageResource(R.drawable.sensor_t306_icon);
        }else if(item.getDeviceType().equalsIgnoreCase("T401")){
            deviceTypeIcon.setImageResource(R.drawable.sensor_t401_icon);
        }

        // The magnitude of the RSSI is graded with strict comparisons. For example, -85 gives 85,
        // which is not above 90 but is above 80, so signal_3. -95 gives signal_2, because 95 is
        // not above 95. Anything 70 or below gives signal_5.
        int intPower = Math.abs(item.getRssi());
        if(intPower > 95){
            signalIcon.setImageResource(R.drawable.signal_1);
        }else if(intPower > 90){
            signalIcon.setImageResource(R.drawable.signal_2);
        }else if(intPower > 80){
            signalIcon.setImageResource(R.drawable.signal_3);
        }else if(intPower > 70){
            signalIcon.setImageResource(R.drawable.signal_4);
        }else{
            signalIcon.setImageResource(R.drawable.signal_5);
        }
    }
}
