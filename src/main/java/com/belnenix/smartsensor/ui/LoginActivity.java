/*
 * Login screen driven by a presenter. As either field changes, the text watcher enables the submit
 * button only when both trimmed fields are non-empty and the name is an email or parses as a Long.
 * Submitting hides the keyboard, disables the button, shows a progress indicator and passes name
 * and password to the presenter, which answers through setCountry and modelResult. A success
 * result records the login in Settings and closes the screen; a failure shows the error text and
 * re-enables the button.
 */
package com.belnenix.smartsensor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.utils.ProgressUtil;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.view.BaseActivity;
import com.belnenix.smartsensor.view.ILoginView;
import com.belnenix.smartsensor.view.LoginPresenter;
import com.tuya.smart.android.common.utils.ValidatorUtil;
import com.tuya.smart.android.mvp.bean.Result;

public class LoginActivity extends BaseActivity<ILoginView, LoginPresenter> implements ILoginView, TextWatcher {

    @BindView(R.id.activity_login_submit)
    Button mSubmitBtn;
    @BindView(R.id.activity_login_name_tv)
    EditText mNameEdit;
    @BindView(R.id.activity_login_password_edit)
    EditText mPasswordEdit;
    @BindView(R.id.activity_login_password_switch)
    ImageView mPasswordSwitch;
    @BindView(R.id.select_country_region_text)
    TextView mCountryNameTv;
    @BindView(R.id.login_result)
    TextView mLoginResult;
    @BindView(R.id.toolbar_function_left)
    ImageView mToolbarSettings;
    private String mCountryCode;
    /**
     * Whether the password is shown as plain text; starts false to match the masked field and the
     * off icon.
     */
    private boolean passwordOn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        hideToolBarView();

        passwordOn = false;
        // Starts disabled; only afterTextChanged turns it on once the fields pass validation.
        mSubmitBtn.setEnabled(false);
        mNameEdit.addTextChangedListener(this);
        mPasswordEdit.addTextChangedListener(this);
        mPasswordSwitch.setImageResource(R.drawable.ty_password_off);
        mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mPresenter.init();

        initToolbar();
    }

    @OnClick({R.id.select_country_region, R.id.activity_create_account,
            R.id.activity_login_forget_pwd, R.id.activity_login_password_switch,
            R.id.activity_login_submit})
    public void onClick(View view) {
        // Country, create account and forgot password go to the presenter; the visibility switch
        // and submit are handled here.
        switch (view.getId()) {
            case R.id.select_country_region:
                mPresenter.selectCountry();
                break;
            case R.id.activity_create_account:
                mPresenter.createAccount();
                break;
            case R.id.activity_login_forget_pwd:
                mPresenter.forgetPwd();
                break;
            case R.id.activity_login_password_switch:
                showPassword();
                break;
            case R.id.activity_login_submit:
                login();
                break;

        }
    }

    private void initToolbar() {
        // The left toolbar button only closes the screen; no listener is set when the view is
        // absent.
        if (null != mToolbarSettings) {
            View.OnClickListener toolbarOnclickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.toolbar_function_left:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            };


            mToolbarSettings.setOnClickListener(toolbarOnclickListener);
        }
    }

    private void login() {
        // Ignored while the button is disabled, which also blocks a second submit until a failure
        // re-enables it. The raw field text is sent, since trimming in afterTextChanged only
        // decides whether the button is enabled.
        if (mSubmitBtn.isEnabled()) {
            String name = mNameEdit.getText().toString();
            hideIMM();
            disableLogin();
            ProgressUtil.showLoading(this, R.string.logging_in);
            mPresenter.login(name, mPasswordEdit.getText().toString());
        }
    }

    private void showPassword() {
        passwordOn = !passwordOn;
        if (passwordOn) {
            mPasswordSwitch.setImageResource(R.drawable.ty_password_on);
            mPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            mPasswordSwitch.setImageResource(R.drawable.ty_password_off);
            mPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // Swapping the transformation method can move the cursor, so it is put back at the end of
        // the text.
        if (mPasswordEdit.getText().length() > 0) {
            mPasswordEdit.setSelection(mPasswordEdit.getText().length());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The presenter sees the result before the base class handles it.
        mPresenter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * This and disableLogin change the button only when its state differs, so repeated calls do
     * nothing.
     */
    public void enableLogin() {
        if (!mSubmitBtn.isEnabled()) {
            mSubmitBtn.setEnabled(true);
        }
    }

    public void disableLogin() {
        if (mSubmitBtn.isEnabled()) {
            mSubmitBtn.setEnabled(false);
        }
    }

    @Override
    protected LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    public boolean needLogin() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        String name = mNameEdit.getText().toString().trim();
        String password = mPasswordEdit.getText().toString().trim();
        // Whitespace-only input counts as empty here.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
            disableLogin();
            return;
        }

        // e.g. "12345678901" is not an email but parses as a Long and enables login, and "+123"
        // parses too; "abc" throws NumberFormatException and disables it, as does a number too
        // large for a long.
        if (ValidatorUtil.isEmail(name)) {
            enableLogin();
        } else {
            try {
                Long.valueOf(name);
                enableLogin();
            } catch (Exception e) {
                disableLogin();
            }
        }
    }

    @Override
    public void setCountry(String countryName, String code) {
        // The code goes to mCountryCode; only the name is shown.
        mCountryNameTv.setText(countryName);
        mCountryCode = code;
    }

    @Override
    public void modelResult(int what, Result result) {
        // Codes other than 15 and 16 are ignored, leaving the progress indicator and the disabled
        // button as they are.
        switch (what) {
            // login succeeded
            case 15:
                Settings.getInstance().setTuyaLoginState(true);
                ProgressUtil.hideLoading();
                finish();
                break;
            // login failed
            case 16:
                ProgressUtil.hideLoading();
                mLoginResult.setVisibility(View.VISIBLE);
                mLoginResult.setText(result.error);
                enableLogin();
                break;
            default:
                break;
        }
    }
}
