package com.belnenix.smartsensor.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Base of the screens' presenters: holds the activity and its view, and a main-thread handler
 * whose messages reach handleMessage.
 */
public class MyBasePresenter<V> implements Handler.Callback {
    protected BaseActivity mContext;
    protected Handler mHandler;
    private V mView;

    public MyBasePresenter(BaseActivity context) {
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public V getView() {
        return mView;
    }

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    /**
     * Drops the messages still queued, so no callback reaches a closed screen.
     */
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
