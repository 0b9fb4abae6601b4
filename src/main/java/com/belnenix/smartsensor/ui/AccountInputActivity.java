/*
 * Account entry screen: its views are bound by ButterKnife annotations. The mode extra (default 1)
 * sets the title and whether the privacy terms row is visible. Account edits and checkbox changes
 * both go through afterTextChanged to gate the Next button. Next asks the presenter for a verify
 * code, and message 12 makes the presenter open the confirm screen. When that screen returns
 * RESULT_OK for REQUEST_CONFIRM, this one finishes too.
 */
package com.belnenix.smartsensor.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.utils.ToastUtils;
import com.belnenix.smartsensor.utils.view.PrivacyPolicyDialog;
import com.belnenix.smartsensor.view.BaseActivity;
import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.mvp.bean.Result;

/**
 * Account entry screen for registering (mode 1) and for resetting or changing the password
 * (mode 3): country, account and, when registering, the privacy terms box. Next asks the cloud for
 * a verify code and opens the confirm screen.
 */
public class AccountInputActivity extends BaseActivity<IAccountInputView, AccountInputPresenter>
        implements IAccountInputView, TextWatcher {

    /**
     * The bound fields are not private because ButterKnife assigns them directly.
     */
    @BindView(R.id.register_title)
    TextView mRegisterTitle;
    @BindView(R.id.register_select_country_region_text)
    TextView mCountryNameTv;
    @BindView(R.id.activity_account_input_next)
    Button mNextBtn;
    @BindView(R.id.activity_account_input_account_edit)
    EditText mAccountEdit;
    @BindView(R.id.privacy_text)
    TextView mProtocolTv;
    @BindView(R.id.children_privacy_text)
    TextView mPrivacyChildrenTv;
    @BindView(R.id.activity_account_input_login_tv)
    TextView mLoginTv;
    @BindView(R.id.privacy_check_box)
    CheckBox mPrivacyCheckBox;
    @BindView(R.id.privacy_terms_layout)
    RelativeLayout mPrivacyLayout;

    @Override
    protected void initView() {
        setDisplayHomeAsUpEnabled();
        // Any mode other than 1 is shown as the password reset screen.
        boolean register = getMode() == 1;
        mRegisterTitle.setText(register ? R.string.register_title : R.string.reset_password_title);
        // The privacy terms are agreed to only when registering.
        mPrivacyLayout.setVisibility(register ? View.VISIBLE : View.GONE);
        // A checkbox change re-runs the same check as a text change; the null editable is never
        // read.
        mPrivacyCheckBox.setOnCheckedChangeListener((button, checked) -> afterTextChanged(null));
        mAccountEdit.addTextChangedListener(this);
        // Starts disabled until afterTextChanged sees a valid state.
        mNextBtn.setEnabled(false);
        // The presenter fills the country row through setCountryInfo.
        mPresenter.initCountryInfo();
    }

    @OnClick({R.id.activity_account_input_next, R.id.privacy_text, R.id.children_privacy_text,
            R.id.activity_account_input_login_tv, R.id.activity_account_input_country_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_account_input_next:
                hideIMM();
                mPresenter.getValidateCode();
                break;
            case R.id.privacy_text:
            case R.id.children_privacy_text:
                // Both privacy links do the same thing: tell the presenter and show the policy
                // dialog.
                mPresenter.gotoPrivacy();
                new PrivacyPolicyDialog(this).show();
                break;
            case R.id.activity_account_input_login_tv:
                mPresenter.gotoLogin();
                break;
            case R.id.activity_account_input_country_ll:
                mPresenter.selectCountry();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees every result before the base class and before the finish check below.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        // The confirm screen finished its job: this screen is done too.
        if (requestCode == AccountInputPresenter.REQUEST_CONFIRM && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    protected AccountInputPresenter createPresenter() {
        return new AccountInputPresenter(this);
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_account_input;
    }

    @Override
    public void setCountryInfo(String countryName, String countryCode) {
        // Worked example: name "Germany" and code "49" show as "Germany +49".
        mCountryNameTv.setText(countryName + " +" + countryCode);
    }

    @Override
    public String getAccount() {
        // Trimmed, so an account of only spaces counts as empty and keeps Next disabled.
        return mAccountEdit.getText().toString().trim();
    }

    @Override
    public int getMode() {
        return getIntent().getIntExtra("extra_account_input_mode", 1);
    }

    /**
     * 12: the code was sent, go on to the confirm screen (platform 1 for an e-mail account, 0 for
     * a phone number); 13: the request failed.
     */
    @Override
    public void modelResult(int msgWhat, Result data) {
        switch (msgWhat) {
            case 12:
                // The account is read again when the message arrives, so the platform follows the
                // field's current text.
                mPresenter.gotoNext(ValidatorUtil.isEmail(getAccount()) ? 1 : 0);
                break;
            case 13:
                // Next stays enabled after the error toast, so the request can be sent again.
                ToastUtils.showShort(this, data.error);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Next is enabled for an account that is not blank and, when registering, a ticked privacy
     * box.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Worked example: when registering, a non-blank account with the box unticked gives false.
        // In mode 3 the row is GONE, so the box is ignored and any non-blank account enables Next.
        mNextBtn.setEnabled(!TextUtils.isEmpty(getAccount())
                && (mPrivacyLayout.getVisibility() != View.VISIBLE || mPrivacyCheckBox.isChecked()));
    }
}
