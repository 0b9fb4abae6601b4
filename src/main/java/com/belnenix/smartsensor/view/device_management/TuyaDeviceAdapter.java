/*
 * Binds each WitDeviceBean to a row with the product name, a state indicator chosen by the item's
 * config state, and a status line under the name. convert first hides the loading bar, add button
 * and done icon, then shows at most one of them for the current state. A reused row therefore
 * never keeps a previous item's indicator. The status line depends on whether the product ID is a
 * T401 one and whether configuration failed.
 */
package com.belnenix.smartsensor.view.device_management;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belnenix.bean.WitDeviceBean;
import com.belnenix.libsmartsensor.smartsensor.T201Data;
import com.belnenix.smartsensor.R;

public class TuyaDeviceAdapter extends BaseQuickAdapter<WitDeviceBean, BaseViewHolder> {
    private Context mContext = null;
    private int mAddDeviceType = 0;

    public TuyaDeviceAdapter(int layoutResId , Context context) {
        super(layoutResId);
        mContext = context ;
    }

    public void setAddDeviceType(int type){
        mAddDeviceType = type ;
    }

    @Override
    protected void convert(BaseViewHolder helper, WitDeviceBean item) {
        ImageView deviceTypeIcon = helper.getView(R.id.tuya_device_type_icon);
        ImageView doneIcon = helper.getView(R.id.activate_done_icon);
        Button addBtn = helper.getView(R.id.tuya_device_item_add_btn);
        ProgressBar loadingBar = helper.getView(R.id.activate_device_loading);
        TextView deviceNameView = helper.getView(R.id.tuya_device_name);
        TextView deviceIdView = helper.getView(R.id.tuya_device_id);
        loadingBar.setVisibility(View.GONE);
        addBtn.setVisibility(View.GONE);
        doneIcon.setVisibility(View.GONE);
        // NONE shows the add button. ADD shows the done icon with icon_loading_gray, ACTIVATE
        // shows the progress bar, DONE shows ic_done and FAILED shows icon_tip. Any other value
        // leaves all three hidden.
        switch(item.getDeviceConfigState()){
            case WitDeviceBean.DEVICE_STATE_NONE:
                addBtn.setVisibility(View.VISIBLE);
                break;
            case WitDeviceBean.DEVICE_STATE_ADD:
                doneIcon.setVisibility(View.VISIBLE);
                doneIcon.setImageResource(R.drawable.icon_loading_gray);
                break;
            case WitDeviceBean.DEVICE_STATE_ACTIVATE:
                loadingBar.setVisibility(View.VISIBLE);
                break;
            case WitDeviceBean.DEVICE_STATE_DONE:
                doneIcon.setVisibility(View.VISIBLE);
                doneIcon.setImageResource(R.drawable.ic_done);
                break;
            case WitDeviceBean.DEVICE_STATE_FAILED:
                doneIcon.setVisibility(View.VISIBLE);
                doneIcon.setImageResource(R.drawable.icon_tip);
                break;
        }

        // getProductInfoBean and getDeviceBean must both return non-null objects here, or the bind
        // throws NullPointerException.
        deviceNameView.setText(item.getProductInfoBean().getName());

        boolean isT401Device = T201Data.isT401DeviceProductId(item.getDeviceBean().getProductId());
        // Only a T401 product that has not failed gets the black wifi_devices_string. Every other
        // case, meaning any non-T401 product in any state or any failed device, gets
        // device_config_timeout in the accent colour. For example, a T401 in ACTIVATE shows black
        // text, while the same device in FAILED shows accent timeout text.
        if(isT401Device && (item.getDeviceConfigState()!=WitDeviceBean.DEVICE_STATE_FAILED)){
            deviceIdView.setTextColor(mContext.getResources().getColor(R.color.black,null));
            deviceIdView.setText(mContext.getString(R.string.wifi_devices_string));
        }else{
            deviceIdView.setTextColor(mContext.getResources().getColor(R.color.colorAccent,null));
            deviceIdView.setText(mContext.getString(R.string.device_config_timeout));
        }
    }
}
