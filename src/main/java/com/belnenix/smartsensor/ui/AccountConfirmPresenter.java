/*
 * Drives the confirm screen through handler messages. Cloud callbacks post numbered messages to
 * mHandler instead of touching the view. handleMessage turns them into view updates on the
 * handler's thread and always passes them on to the base class. init shows the tip and starts a
 * once-a-second countdown on message 14 that keeps the get-code button disabled. confirm registers
 * or resets the password depending on the view's mode.
 */
package com.belnenix.smartsensor.ui;

import android.os.Message;
import android.text.Html;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.utils.LoginHelper;
import com.belnenix.smartsensor.utils.MessageUtil;
import com.belnenix.smartsensor.view.BaseActivity;
import com.belnenix.smartsensor.view.MyBasePresenter;
import com.tuya.smart.android.mvp.bean.Result;
import com.tuya.smart.android.user.api.IRegisterCallback;
import com.tuya.smart.android.user.api.IResetPasswordCallback;
import com.tuya.smart.android.user.bean.User;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;

/**
 * Presenter for the confirm screen: counts down to a new verify code, then registers the account
 * (mode 1) or sets its new password (mode 3). Messages: 12 code sent, 13 code request failed,
 * 14 countdown tick, 15 done, 16 failed.
 */
public class AccountConfirmPresenter extends MyBasePresenter<IAccountConfirmView> {
    private static final int COUNTDOWN_SECONDS = 60;
    /**
     * Seconds left before a new code may be requested; set by startCountdown and decremented on
     * each message 14.
     */
    private int mCountdown;

    public AccountConfirmPresenter(BaseActivity context) {
        super(context);
    }

    /**
     * The code was sent by the input screen: show where to and start the countdown.
     */
    public void init() {
        // The account is filled into the string resource and the result parsed as HTML, so the tip
        // can carry markup.
        getView().setValidateTip(Html.fromHtml(mContext.getString(R.string.validate_code_sent_tip,
                getView().getAccount()), Html.FROM_HTML_MODE_LEGACY));
        startCountdown();
    }

    private void startCountdown() {
        getView().disableGetValidateCode();
        // Worked trace: the first 14 shows 60 and leaves 59, one second apart down to showing 1
        // and leaving 0; the next tick enables the button, so it stays disabled about 60 seconds.
        mCountdown = COUNTDOWN_SECONDS;
        // Sent without delay so the label shows 60 at once.
        mHandler.sendEmptyMessage(14);
    }

    public void getValidateCode() {
        getView().disableGetValidateCode();
        // The screen's mode, 1 or 3, is passed through as the code type.
        TuyaHomeSdk.getUserInstance().sendVerifyCodeWithUserName(getView().getAccount(), "",
                getView().getCountryCode(), getView().getMode(), new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        // Results go through mHandler so the view is updated only from
                        // handleMessage.
                        mHandler.sendMessage(MessageUtil.getCallFailMessage(13, code, error));
                    }

                    @Override
                    public void onSuccess() {
                        mHandler.sendEmptyMessage(12);
                    }
                });
    }

    public void confirm() {
        IAccountConfirmView view = getView();
        // Any mode other than 1 takes the reset path.
        if (view.getMode() == 1) {
            TuyaHomeSdk.getUserInstance().registerAccountWithUserName(view.getAccount(),
                    view.getCountryCode(), view.getValidateCode(), view.getPassword(), new IRegisterCallback() {
                        @Override
                        public void onSuccess(User user) {
                            // Registering signs the new account in.
                            LoginHelper.afterLogin();
                            mHandler.sendMessage(MessageUtil.getResultMessage(15, user));
                        }

                        @Override
                        public void onError(String code, String error) {
                            mHandler.sendMessage(MessageUtil.getCallFailMessage(16, code, error));
                        }
                    });
        } else {
            TuyaHomeSdk.getUserInstance().resetPasswordWithUserName(view.getAccount(),
                    view.getCountryCode(), view.getValidateCode(), view.getPassword(), new IResetPasswordCallback() {
                        @Override
                        public void onSuccess() {
                            mHandler.sendMessage(MessageUtil.getResultMessage(15, null));
                        }

                        @Override
                        public void onError(String code, String error) {
                            mHandler.sendMessage(MessageUtil.getCallFailMessage(16, code, error));
                        }
                    });
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        IAccountConfirmView view = getView();
        // Without a view the message only reaches the base class; a 14 arriving then is not
        // rescheduled, so the countdown chain stops.
        if (view == null) {
            return super.handleMessage(msg);
        }
        switch (msg.what) {
            case 12:
                startCountdown();
                break;
            case 14:
                if (mCountdown > 0) {
                    // Post-decrement shows the current value, then lowers it for the next tick a
                    // second later.
                    view.setCountdown(mCountdown--);
                    mHandler.sendEmptyMessageDelayed(14, 1000);
                } else {
                    view.enableGetValidateCode();
                }
                break;
            case 13:
                // A failed code request re-enables the button at once, with no countdown, so it
                // can be retried.
                view.enableGetValidateCode();
                view.modelResult(msg.what, (Result) msg.obj);
                break;
            case 15:
            case 16:
                view.modelResult(msg.what, (Result) msg.obj);
                break;
            default:
                break;
        }
        return super.handleMessage(msg);
    }
}
