/*
 * Runs post-login setup against the Tuya home SDK and tears the session down again. afterLogin
 * starts an optional account data upgrade, a home check and push registration one after another
 * without waiting for any callback, so their results can arrive in any order. The home check makes
 * sure at least one home exists and then broadcasts M_TUYA_LOGIN_SUCCESS over the event bus.
 * reLogin unregisters push, clears the cached home, finishes all activities and destroys the SDK
 * before opening the login screen; exit does only the last two steps.
 */
package com.belnenix.smartsensor.utils;

import android.content.Context;

import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.service.BroadcastService;
import com.belnenix.smartsensor.ui.LoginActivity;
import com.belnenix.utils.ActivityUtils;
import com.belnenix.utils.EventBusBaseEvent;
import com.belnenix.utils.FamilyManager;
import com.belnenix.utils.PushUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaGetHomeListCallback;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;

import java.util.List;

public class LoginHelper {
  public static void afterLogin() {//登录后的操作这里写
    //检查用户数据版本是否可以升级
    if (TuyaHomeSdk.getUserInstance().checkVersionUpgrade()){

      //需要升级时升级用户数据
      TuyaHomeSdk.getUserInstance().upgradeVersion(new IResultCallback() {
        // The upgrade result is only logged; neither outcome affects the steps that follow.
        @Override
        public void onError(String errorCode, String errorMsg) {
          LogUtils.w("用户账号升级失败 --- "+ errorMsg);
        }

        @Override
        public void onSuccess() {
          LogUtils.w("用户账号升级成功 --- ");
        }
      });
    }
      //检查是否有家庭，若没有，则创建一个。
    checkHomeState();
    PushUtils.onRegisterPush();
  }

  private static void checkHomeState() {
    FamilyManager.getInstance().getHomeList(new ITuyaGetHomeListCallback() {
      @Override
      public void onSuccess(List<HomeBean> homeBeans) {
        // With no homes, a default home is created and made current from inside its callback,
        // which then sends the check-complete event.
        if (homeBeans.size() == 0) {

          //创建第一个默认家庭
          FamilyManager.getInstance().createHome(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
             //设置为当前家庭
                FamilyManager.getInstance().setCurrentHome(bean);
                // 通知家庭状态检查完成
                BroadcastService.sendEventBusEvent(EventBusBaseEvent.M_TUYA_LOGIN_SUCCESS, null, null);
            }

            // If the home cannot be created, no current home is set and no completion event is
            // sent.
            @Override
            public void onError(String errorCode, String errorMsg) {

            }
          });

        } else {
          int i= 0 ;
          // Each home name is logged. The current home is not changed on this branch.
          while (i<homeBeans.size()){
            SLog.d("-------T201-------sighome","房间 -- "+homeBeans.get(i).getName() );
            i++;
          }
          // 通知家庭状态检查完成
          BroadcastService.sendEventBusEvent(EventBusBaseEvent.M_TUYA_LOGIN_SUCCESS, null, null);
        }
      }
      // A failed home list query sends no completion event, so listeners waiting for
      // M_TUYA_LOGIN_SUCCESS receive nothing.
      @Override
      public void onError(String errorCode, String error) {

      }
    });
  }


  /**
   * Shorthand that always shows the session-timeout toast.
   */
  public static void reLogin(Context context) {
    reLogin(context, true);
  }

  /**
   * 清除缓存内的数据，重新回到 登录页面
   *
   * @param showToast 是否提示登录超时
   */
  public static void reLogin(Context context, boolean showToast) {
    // Logout runs first, so the toast and the switch to the login screen happen after the
    // activities are finished and the SDK is destroyed.
    onLogout(context);
    if (showToast) {
      ToastUtils.showShort(context, context.getString(R.string.login_session_timeout));
    }
    ActivityUtils.skipActivityAndFinish(context, LoginActivity.class);
  }

  /**
   * 登出操作
   */
  private static void onLogout(Context context) {
  PushUtils.unRegisterPush();
     FamilyManager.getInstance().clearHomeBean();
    exit(context);
  }

  /**
   * 退出：关闭所有页面并销毁 SDK
   */
  public static void exit(Context context) {
    // Activities are closed before the SDK is destroyed.
    ActivityUtils.finishAllActivity();
    TuyaHomeSdk.onDestroy();
  }
}
