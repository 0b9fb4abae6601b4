/*
 * Walks the account screens as a user would, starting from the settings page's login button on the
 * home screen. From there it moves through LoginActivity, AccountInputActivity,
 * AccountConfirmActivity and CountryListActivity, with accounts registered and signed in through
 * CloudAccounts. Each step clicks or types, then next asks for the activity the previous screen
 * started. Sign-in state is checked through the Tuya user instance and Settings. tearDown signs
 * out after every test so that no test begins with a session left over from another.
 */
package com.belnenix.smartsensor.ui;

import static com.belnenix.smartsensor.AppScreens.click;
import static com.belnenix.smartsensor.AppScreens.lastVerifyCode;
import static com.belnenix.smartsensor.AppScreens.next;
import static com.belnenix.smartsensor.AppScreens.openSettings;
import static com.belnenix.smartsensor.AppScreens.startHome;
import static com.belnenix.smartsensor.AppScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.belnenix.smartsensor.AppScreens;
import com.belnenix.smartsensor.CloudAccounts;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.utils.Settings;
import com.belnenix.smartsensor.view.ContactItemComparator;
import com.belnenix.smartsensor.view.HomeActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Login, register, password reset and the country picker, reached from the settings page's login
 * button.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void tearDown() {
        // This runs even when a test fails midway, so a session started by one test never reaches
        // the next.
        CloudAccounts.signOut();
    }

    private static LoginActivity openLogin() {
        HomeActivity home = startHome();
        // The settings fragment's login button starts LoginActivity from the home screen, and next
        // asks for that started activity.
        click(openSettings(home).getView().findViewById(R.id.setting_login_button));
        return next(home, LoginActivity.class);
    }

    @Test
    public void loginNeedsAnAccountAndPasswordAndSignsIn() {
        // The account exists before the login screen opens. Signing out right after means the
        // submit below must perform a real sign-in.
        AppScreens.registerAccount("login@example.com", "right1");
        CloudAccounts.signOut();
        LoginActivity login = openLogin();
        View submit = login.findViewById(R.id.activity_login_submit);

        // An account that is not an email keeps submit disabled even with a password typed. Only
        // typing the email enables it.
        type(login, R.id.activity_login_name_tv, "138 0000");
        type(login, R.id.activity_login_password_edit, "right1");
        assertFalse(submit.isEnabled());
        type(login, R.id.activity_login_name_tv, "login@example.com");
        assertTrue(submit.isEnabled());

        // A wrong password leaves the screen open and shows the error text in login_result.
        type(login, R.id.activity_login_password_edit, "wrong1");
        click(submit);
        TextView result = login.findViewById(R.id.login_result);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("Wrong password", result.getText().toString());

        type(login, R.id.activity_login_password_edit, "right1");
        // The right password finishes the activity and marks the user as logged in, both in the
        // SDK and in Settings.
        click(submit);
        assertTrue(login.isFinishing());
        assertTrue(TuyaHomeSdk.getUserInstance().isLogin());
        assertTrue(Settings.getInstance().getTuyaLoginState());
        // afterLogin made the first home.
        assertNotNull(com.belnenix.utils.FamilyManager.getInstance().getCurrentHome());
    }

    @Test
    public void registerThenResetPassword() {
        LoginActivity login = openLogin();
        click(login, R.id.activity_create_account);
        AccountInputActivity input = next(login, AccountInputActivity.class);
        type(input, R.id.activity_account_input_account_edit, "new@example.com");
        // Next stays disabled with an address typed until the privacy box is checked.
        assertFalse(input.findViewById(R.id.activity_account_input_next).isEnabled());
        click(input, R.id.privacy_check_box);
        click(input, R.id.activity_account_input_next);
        AccountConfirmActivity confirm = next(input, AccountConfirmActivity.class);
        // The code typed here is the one the sign-up just sent, read back through lastVerifyCode.
        type(confirm, R.id.account_confirm_code_edit, lastVerifyCode());
        type(confirm, R.id.account_confirm_password_edit, "first1");
        click(confirm, R.id.account_confirm_btn);
        assertTrue(TuyaHomeSdk.getUserInstance().isLogin());
        // A successful registration signs in and finishes the whole chain of confirm, input and
        // login together.
        assertTrue(confirm.isFinishing() && input.isFinishing() && login.isFinishing());

        // The account exists now: registering it again is refused.
        CloudAccounts.signOut();
        login = openLogin();
        click(login, R.id.activity_create_account);
        input = next(login, AccountInputActivity.class);
        type(input, R.id.activity_account_input_account_edit, "new@example.com");
        click(input, R.id.privacy_check_box);
        click(input, R.id.activity_account_input_next);
        // Registering the same address again is refused with a dialog whose message is the
        // account_existed string.
        assertEquals(input.getString(R.string.account_existed),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // The login screen is still open under that dialog. The forgot-password path runs through
        // the same input and confirm screens, without checking the privacy box this time.
        click(login, R.id.activity_login_forget_pwd);
        input = next(login, AccountInputActivity.class);
        type(input, R.id.activity_account_input_account_edit, "new@example.com");
        click(input, R.id.activity_account_input_next);
        confirm = next(input, AccountConfirmActivity.class);
        type(confirm, R.id.account_confirm_code_edit, lastVerifyCode());
        type(confirm, R.id.account_confirm_password_edit, "second2");
        click(confirm, R.id.account_confirm_btn);
        // A reset ends with RESULT_OK instead of a sign-in. Signing in with the new password then
        // shows that the password changed.
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        AppScreens.signIn("new@example.com", "second2");
        assertTrue(TuyaHomeSdk.getUserInstance().isLogin());
    }

    @Test
    public void countryPickerReturnsNameAndCode() {
        LoginActivity login = openLogin();
        click(login, R.id.select_country_region);
        // Robolectric only records the picker's start, so the test builds CountryListActivity from
        // that intent and hands its result back by hand.
        Intent request = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(CountryListActivity.class.getName(), request.getComponent().getClassName());
        CountryListActivity countries = org.robolectric.Robolectric.buildActivity(CountryListActivity.class, request).setup().get();
        android.widget.ListView list = countries.findViewById(R.id.country_list_view);
        // Scans every row and keeps the index of the last row named Germany.
        int germany = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("Germany".equals(((com.belnenix.bean.CountryViewBean) list.getAdapter().getItem(i)).getCountryName())) {
                germany = i;
            }
        }
        // Clicking the row must finish the picker with a result.
        list.performItemClick(null, germany, germany);
        assertTrue(countries.isFinishing());
        // receiveResult delivers the picker's result code and intent to login, which then shows
        // the country name in select_country_region_text.
        shadowOf(login).receiveResult(request, shadowOf(countries).getResultCode(), shadowOf(countries).getResultIntent());
        assertEquals("Germany", ((TextView) login.findViewById(R.id.select_country_region_text)).getText().toString());
        // The phone code comes back as bare digits, 49, under the PHONE_CODE extra.
        assertEquals("49", shadowOf(countries).getResultIntent().getStringExtra("PHONE_CODE"));

        // An item without a name sorts first, whichever side it is compared from.
        com.belnenix.bean.CountryViewBean unnamed = new com.belnenix.bean.CountryViewBean(null, "", "");
        com.belnenix.bean.CountryViewBean named = (com.belnenix.bean.CountryViewBean) list.getAdapter().getItem(germany);
        // Both directions are checked, so an item with a null name sorts first whichever argument
        // it is: negative as the first argument, positive as the second.
        assertTrue(new ContactItemComparator().compare(unnamed, named) < 0);
        assertTrue(new ContactItemComparator().compare(named, unnamed) > 0);
    }
}
