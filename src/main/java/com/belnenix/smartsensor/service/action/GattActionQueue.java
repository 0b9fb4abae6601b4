package com.belnenix.smartsensor.service.action;

import android.os.Handler;
import android.os.SystemClock;

import com.belnenix.smartsensor.utils.LogUtils;

import java.util.LinkedList;

/**
 * Sends queued GATT actions one at a time: the next one starts when the GATT callback confirms
 * the pending one. An action the stack refuses is retried until its failsTillDropOut runs out,
 * then dropped and reported to the ActionFailureCallback. All calls run on the handler's thread.
 */
public class GattActionQueue {
    private static final long RETRY_DELAY_MS = 100;

    private final LinkedList<GattAction> mActions = new LinkedList<>();
    private final Handler mHandler;
    private final ActionFailureCallback mFailureCallback;
    private ActionState mState = ActionState.IDLE;
    private GattAction mPendingAction;

    public GattActionQueue(Handler handler, ActionFailureCallback failureCallback) {
        mHandler = handler;
        mFailureCallback = failureCallback;
    }

    public void add(GattAction action) {
        mActions.add(action);
        executeNext();
    }

    /**
     * The GATT callback answered the pending action.
     */
    public void onActionConfirmed() {
        mState = ActionState.IDLE;
        mPendingAction = null;
        executeNext();
    }

    /**
     * Drops the actions of a device, e.g. when its link is gone.
     */
    public void clear(String address) {
        mActions.removeIf(action -> action.getDeviceAddress().equals(address));
        if (mPendingAction != null && mPendingAction.getDeviceAddress().equals(address)) {
            mPendingAction = null;
            mState = ActionState.IDLE;
        }
        mHandler.removeCallbacksAndMessages(this);
        executeNext();
    }

    private void executeNext() {
        if (mState != ActionState.IDLE || mActions.isEmpty()) {
            return;
        }
        GattAction action = mActions.peek();
        if (action.execute()) {
            mPendingAction = mActions.poll();
            mState = ActionState.PENDING_CONFIRMATION;
            return;
        }
        LogUtils.d("GattActionQueue " + action + " refused, fails left " + (action.failsTillDropOut - 1));
        if (--action.failsTillDropOut <= 0) {
            mActions.poll();
            mFailureCallback.onActionFailed(action);
            executeNext();
        } else {
            mHandler.postAtTime(this::executeNext, this, SystemClock.uptimeMillis() + RETRY_DELAY_MS);
        }
    }
}
