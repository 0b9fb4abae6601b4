/*
 * Wraps each subclass screen in a shared layout that holds a custom toolbar, a background picture
 * and a function button, and ties the screen to a presenter, EventBus and the ActivityUtils
 * registry. onCreate runs in a fixed order: register, lock portrait, attach the presenter, build
 * the wrapper view, bind views, call the subclass initView, then check login. The back key goes
 * through onKeyDown and onPanelKeyDown. These either step back or, on the last registered
 * activity, ask for a second press within two seconds before exiting. onDestroy undoes the
 * presenter, EventBus and registry steps taken in onCreate.
 */
package com.belnenix.smartsensor.view;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.belnenix.smartsensor.R;
import com.belnenix.smartsensor.utils.LogUtils;
import com.belnenix.smartsensor.utils.LoginHelper;
import com.belnenix.smartsensor.utils.ToastUtils;
import com.belnenix.utils.ActivityUtils;
import com.belnenix.utils.BarUtils;
import com.belnenix.utils.EventBusBaseEvent;
import com.tuya.smart.home.sdk.TuyaHomeSdk;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description Activity 基类
 */

public abstract class BaseActivity<V, T extends MyBasePresenter<V>> extends AppCompatActivity {
    /**
     * 是否退出，用于判断是否退出程序
     */
    private static boolean isExit = false;

    /* ------------ toolbar相关begin ------------ */
    // 各Activity的主内容布局
    protected View contentView;

    // 根布局容器
    protected CoordinatorLayout rootLayout;
    // 适配透明状态栏时，增加顶部视图位移
    protected AppBarLayout abl;
    // AppBar
    protected Toolbar mToolbar;
    // AppBar内部的背景和标题信息
    private ImageView mBgImg;
    /**
     * The title and function views live in the shared toolbar layout and stay null until
     * setBaseView finds them, so the setters below only work after onCreate has built the view.
     */
    private TextView mTitleTv;
    private ImageView mFuncImg;
    private TextView mFuncTv;

    // Activity内容封装到FrameLayout中
    // 主要内容布局
    protected FrameLayout flActivityContainer;
    /* ------------ toolbar相关end ------------ */

    // 默认实现切换动画
    private boolean mNeedDefaultAni = false;
    /**
     * Starts true, so isPause reports paused until the first onResume.
     */
    private boolean mIsPaused = true;
    private boolean mIsNeedLogin = true;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // EventBus registration needs at least one @Subscribe method, which the base mainEvent
        // supplies for every subclass. Because that subscription is sticky, it receives the latest
        // sticky EventBusBaseEvent as soon as registration happens.
        EventBus.getDefault().register(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 将本 activity 加入到 ActivityUtils管理集合中
        ActivityUtils.addActivity(this);

        mPresenter = createPresenter();
        if (mPresenter != null) {
            // The unchecked cast relies on the subclass implementing V. The presenter is attached
            // before the layout is built, so initView can already use it.
            mPresenter.attachView((V) this);
        }

        // Views must exist before ButterKnife.bind, so setBaseView comes first. savedInstanceState
        // is stored before initView so that subclasses can read it there.
        setBaseView(getLayoutId());
        ButterKnife.bind(this);
        this.savedInstanceState = savedInstanceState;
        initView();
        checkLogin();
    }

    /**
     * @desc 包装目标页面布局到根布局中：加入toolbar相关信息
     */
    protected void setBaseView(int id) {
        // The shared wrapper is inflated without a parent and becomes the whole content view; the
        // subclass layout from getLayoutId is nested inside its activity_container.
        contentView = LayoutInflater.from(this).inflate(R.layout.activity_back, null);
        this.setContentView(contentView);
        // AppBar相关设置
        rootLayout = this.findViewById(R.id.root_layout);
        abl = this.findViewById(R.id.abl);
        mToolbar = this.findViewById(R.id.toolbar_custom);
        // AppBar内部背景图和标题
        mBgImg = this.findViewById(R.id.activity_bg_img);
        mTitleTv = this.findViewById(R.id.toolbar_title_tv);
        mFuncImg = this.findViewById(R.id.toolbar_function_img);
        mFuncTv = this.findViewById(R.id.toolbar_function_tv);

        // 主内容布局加入到容器中
        flActivityContainer = this.findViewById(R.id.activity_container);
        // Inflating with the container as parent but attachToRoot false resolves the subclass
        // layout's own layout params against the FrameLayout before addView inserts it.
        flActivityContainer.addView(LayoutInflater.from(this).inflate(id, flActivityContainer,
                false));

        // 设置ToolBar相关配置
        // 用ToolBar代替ActionBar begin
        this.setSupportActionBar(mToolbar);
        // 去掉Label
        getToolBar().setDisplayShowTitleEnabled(false);
        // 用ToolBar代替ActionBar end

        setStatusBarColor(R.color.color_theme_light);
        // Sets the default background colour with picture resource 0; subclasses call this or the
        // sibling setters later to replace it.
        setRootBgAndImg(R.color.color_theme_content, 0);
        // 点击功能按钮事件
        mFuncImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function();
            }
        });
        mFuncTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function();
            }
        });
    }

    /**
     * Does nothing by default; subclasses override it to react to taps on either the toolbar
     * function image or the function text.
     */
    protected void function() {

    }

    /**
     * @desc 不使用默认动画转换效果
     */
    public void closeDefaultAni() {
        this.mNeedDefaultAni = false;
    }

    /**
     * 状态栏透明操作，需窗口转初始化之后调用
     */
    protected void setStatusBarColor(int color) {
        // 使用状态栏辅助工具
        BarUtils.setStatusBarColor(this, getResources().getColor(color), 0);
        // 在布局最外层顶部增加视图，让它距离toolbar距离等于状态栏的高度，解决因使用透明属性沉浸在状态栏之下的问题
        BarUtils.addMarginTopEqualStatusBarHeight(rootLayout);
        // 调用系统api，布局延伸到状态栏下，并使状态栏中图标与文本变成深色
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * @description AppBar中显示返回按钮的点击事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Finishes on the toolbar home item, and still passes every item, home included, on to the
        // superclass.
        switch (item.getItemId()) {
            // 点击的是返回按钮
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Hands off to LoginHelper.reLogin only when needLogin stays true (the default) and the SDK
     * user instance reports no login.
     */
    private void checkLogin() {
        if (needLogin()) {
            if (!TuyaHomeSdk.getUserInstance().isLogin()) {
                LoginHelper.reLogin(this);
            }
        }
    }

    /**
     * This is the custom toolbar only after setSupportActionBar has run in setBaseView.
     */
    protected ActionBar getToolBar() {
        return getSupportActionBar();
    }

    /**
     * @param colorRes 颜色资源id
     * @param picRes   图片资源id
     * @desc 设置背景色和内容中间图片
     */
    protected void setRootBgAndImg(int colorRes, int picRes) {
        // CENTER keeps the picture at its own size in the middle, unlike setMyCenterBg, which uses
        // FIT_START.
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        mBgImg.setScaleType(ImageView.ScaleType.CENTER);
        mBgImg.setImageResource(picRes);
    }

    protected void setRootBgAndImg(int colorRes) {
        // setBackgroundResource accepts any drawable resource, while setRootBgColor resolves the
        // id strictly as a colour; both clear the picture.
        rootLayout.setBackgroundResource(colorRes);
        mBgImg.setImageDrawable(null);
    }

    protected void setRootBgColor(int colorRes) {
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        mBgImg.setImageDrawable(null);
    }

    protected void setMyCenterBg(int colorRes, int picRes) {
        rootLayout.setBackgroundColor(ContextCompat.getColor(this, colorRes));
        mBgImg.setScaleType(ImageView.ScaleType.FIT_START);
        mBgImg.setImageResource(picRes);
    }

    /**
     * @param picRes 功能图标资源
     * @desc 显示toolBar上功能按钮
     */
    protected void showFuncImg(int picRes) {
        mFuncImg.setVisibility(View.VISIBLE);
        mFuncImg.setImageResource(picRes);
    }

    protected void hideFuncImg() {
        mFuncImg.setVisibility(View.GONE);
    }

    protected void showFuncTv(String title) {
        mFuncTv.setVisibility(View.VISIBLE);
        mFuncTv.setText(title);
    }

    private void hideFuncTv() {
        mFuncTv.setVisibility(View.GONE);
    }

    /**
     * Writes only to the custom title TextView, because the toolbar's own title display is turned
     * off in setBaseView.
     */
    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    protected void setSubTitle(String title) {
        // The null checks make these toolbar setters do nothing if they are called before
        // setBaseView has found the toolbar.
        if (null != mToolbar)
            mToolbar.setSubtitle(title);
    }

    protected void setLogo(Drawable mDrawable) {
        if (null != mToolbar)
            mToolbar.setLogo(mDrawable);
    }

    protected void setNavigationIcon(Drawable mDrawable) {

        if (null != mToolbar)
            mToolbar.setNavigationIcon(mDrawable);
    }

    protected void setMenu(int menuID, Toolbar.OnMenuItemClickListener listener) {
        if (null != mToolbar) {
            // Items are inflated into the toolbar's current menu, adding to any items already
            // there.
            mToolbar.inflateMenu(menuID);// 设置右上角的填充菜单
            mToolbar.setOnMenuItemClickListener(listener);

        }
    }

    /**
     * 显示左上角的返回键
     *
     * @param iconID   左上角图标的id
     * @param listener 左上角图标的点击事件
     */
    protected void setDisplayHomeAsUpEnabled(int iconID, View.OnClickListener listener) {

        if (null != mToolbar) {
            mToolbar.setNavigationIcon(iconID);// 设置导航图标
            // A null listener falls back to onBackPressed, so the icon takes the same path as the
            // back key through ActivityUtils.
            if (null != listener) {
                // 添加图标的点击事件
                mToolbar.setNavigationOnClickListener(listener);
            } else {
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }

        }
    }

    /**
     * 显示左上角的返回键
     */
    protected void setDisplayHomeAsUpEnabled() {
        // Uses the default navigation icon together with the onBackPressed fallback.
        this.setDisplayHomeAsUpEnabled(R.drawable.icon_navigation, null);
    }

    /**
     * 显示左上角的返回键
     *
     * @param listener 左上角图标的点击事件
     */
    protected void setDisplayHomeAsUpEnabled(View.OnClickListener listener) {
        this.setDisplayHomeAsUpEnabled(R.drawable.icon_navigation, listener);
    }

    /**
     * 隐藏toolBar的视图
     */
    protected void hideToolBarView() {
        if (null != mToolbar) {
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * 显示toolBar的视图
     */
    protected void showToolBarView() {
        if (null != mToolbar) {
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @param intent
     * @desc 修改 Activity 切换动画
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The slide transition is applied right after super starts the activity, and only while
        // mNeedDefaultAni is set; closeDefaultAni clears it.
        if (mNeedDefaultAni) {
            this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Mirrors startActivity, so launches for a result get the same transition.
        super.startActivityForResult(intent, requestCode, options);
        if (mNeedDefaultAni) {
            this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
        }
    }

    /**
     * @desc dialog 展示时 onPause/onResume 生命周期也会调用多次
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsPaused = false;
        // Records uptime on the same clock that KeyEvent.getEventTime uses, so onKeyDown can
        // ignore a back press that arrives within 400 ms of resuming.
        resumeUptime = SystemClock.uptimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsPaused = true;
    }

    /**
     * True before the first onResume and after each onPause.
     */
    protected boolean isPause() {
        return mIsPaused;
    }



    /**
     * @desc 监听 Activity 的 Back 按钮
     */
    @Override
    public void onBackPressed() {
        // 通过 ActivityUtils 结束本 activity
        ActivityUtils.finishActivity(this);
        super.onBackPressed();
        // Plays the reverse slide for going back, again only when mNeedDefaultAni is set.
        if (mNeedDefaultAni) {
            this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    /**
     * 双击退出程序
     */
    protected void exitBy2Click() {
        LogUtils.w("退出");
        // isExit is static, so every activity instance shares the two-press window. A first call
        // arms it, shows a toast and schedules a Timer that disarms it after 2000 ms. A second
        // call within the window runs LoginHelper.exit and moves the whole task to the background.
        // Example: a press at 0 s arms the window, a press at 1.5 s exits, and a press at 2.5 s
        // would only show the toast again.
        if (isExit == false) {
            isExit = true; // 准备退出
            ToastUtils.showLong(this, getString(R.string.toast_exit_again) + " " + getString(R.string.app_name) );
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务
        } else {
            LoginHelper.exit(this);
            LogUtils.w("退出 --- ");
            moveTaskToBack(true);
        }
    }

    private long resumeUptime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A finishing activity swallows every key.
        if (isFinishing()) {
            return true;
        } else if (KeyEvent.KEYCODE_BACK == keyCode && Math.abs(event.getEventTime() - resumeUptime) < 400) {
            // 刚恢复时收到的返回键不做处理
            LogUtils.d("baseactivity onKeyDown after onResume to close, do none");
            // Example: resumed at uptime 10000 and back pressed at 10300, the gap is 300, under
            // 400, so the press is consumed.
            return true;
        } else if (event.getRepeatCount() > 0 || onPanelKeyDown(keyCode, event)) {
            // Repeats of a held key are consumed here, and onPanelKeyDown handles settings and
            // back. The plain back branch below only runs if a subclass's onPanelKeyDown returns
            // false for back.
            LogUtils.d("baseactivity onKeyDown true");
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 通过 ActivityUtils 结束本 activity
            ActivityUtils.finishActivity(this);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // KEYCODE_SETTINGS is consumed here and in onPanelKeyDown, so neither its down nor its up
        // event reaches the superclass.
        if (keyCode == KeyEvent.KEYCODE_SETTINGS) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * onKeyDown自身分发，实现事件拦截
     *
     * @param keyCode
     * @param event
     * @return
     */
    protected boolean onPanelKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SETTINGS) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the last activity in the ActivityUtils registry, back goes through the two-press
            // exit; otherwise it goes through onBackPressed. Both cases report the key as handled.
            if (ActivityUtils.isLastActivity()) {
                exitBy2Click();
            } else {
                onBackPressed();
            }
            return true;
        }
        return false;
    }

    /**
     * 隐藏IMM输入框，绝大多情况下 它会自动隐藏。但如果手机加了虚拟按键，则输入框点掉后会卡在那个位置不隐藏
     *
     */
    protected void hideIMM() {
        // Without a focused view there is no window token to hide the keyboard from, so nothing
        // happens.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is detached before its own onDestroy runs. The EventBus registration from
        // onCreate is undone here so the destroyed activity gets no further events.
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        // 将本 activity 从 ActivityUtils管理集合中移除
        ActivityUtils.removeActivity(this);
    }

    /* --------------------- MVP相关设置 begin --------------------- */
    // P层的实例变量，供子类使用
    protected T mPresenter;

    // 创建P层对象的抽象方法，由子类实现，在初始化时调用
    protected abstract T createPresenter();

    // Bundle实例变量定义
    protected Bundle savedInstanceState;

    // 页面的初始化相关操作
    protected abstract void initView();

    // 屏幕界面的布局文件id
    public abstract int getLayoutId();

    /* --------------------- MVP相关设置 end --------------------- */

    /**
     * @description 主线程中的消息处理
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void mainEvent(EventBusBaseEvent baseEvent) {
    }

    /**
     * @description 是否需要登陆
     */
    public boolean needLogin() {
        // Subclasses override this to return false, which skips checkLogin in onCreate.
        return true;
    }


    /**
     * Parses dpItemString as a JSON object and returns the string stored under tag. getString on
     * the next lines throws JSONException for a missing tag, so a missing tag or unparsable input
     * ends in the catch and yields an empty string instead of an exception.
     */
    public String getTimedpValue(String dpItemString, String tag) {
        LogUtils.w(dpItemString +"---" + tag);
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(dpItemString);
            LogUtils.w(jsonObject.getString(tag));
            if (jsonObject.has(tag)) {
                return jsonObject.getString(tag);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
