/*
 * Shows each SharedUserInfoBean as a row, with the user name in the account text and the remark
 * name in the name text.
 */
package com.belnenix.smartsensor.view.device_management;

import android.content.Context;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.belnenix.smartsensor.R;
import com.tuya.smart.home.sdk.bean.SharedUserInfoBean;

public class SharedUsersAdapter extends BaseQuickAdapter<SharedUserInfoBean, BaseViewHolder> {
    public SharedUsersAdapter(int layoutResId , Context context) {
        super(layoutResId);
    }

    /**
     * Both texts are set on every bind, so a reused row shows only the current item's values.
     */
    @Override
    protected void convert(BaseViewHolder helper, SharedUserInfoBean item) {
        TextView accountText = helper.getView(R.id.shared_users_account);
        TextView nameText = helper.getView(R.id.shared_users_name);
        accountText.setText(item.getUserName());
        nameText.setText(item.getRemarkName());
    }
}
