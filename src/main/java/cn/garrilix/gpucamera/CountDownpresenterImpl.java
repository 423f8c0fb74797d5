/*
 * Keeps the current photo-delay choice as one of four states and reports it to a
 * CountDownListener. advanceDelayState steps through the states without notifying anyone, so a
 * caller follows it with dispatchDelayState to push the new state. setDelaySeconds sets the state
 * and notifies in one step, and getDelaySeconds turns the state back into seconds.
 */
package cn.garrilix.gpucamera;

public class CountDownpresenterImpl {

    // 拍照延迟选项的状态
    public enum DELAY_TIME_STATE {
        DELAYTIME_THREE, DELAYTIME_FIVE, DELAYTIME_TEN, NO_DELAYTIME
    }

    // 记录当前状态
    private DELAY_TIME_STATE delayState = DELAY_TIME_STATE.NO_DELAYTIME;

    // 延时状态变化的回调
    private CountDownListener listener = null;

    public CountDownpresenterImpl(CountDownListener l) {
        // dispatchDelayState skips notification while the listener is null, for example after
        // releaseListener.
        this.listener = l;
    }

    /** 更改倒计时选项的状态 **/
    // 单击更改状态
    public void advanceDelayState() {
        // The cycle runs none, 3, 5, 10, then back to none, so four taps return to the starting
        // state; no listener is called here.
        if (delayState == DELAY_TIME_STATE.NO_DELAYTIME) {
            delayState = DELAY_TIME_STATE.DELAYTIME_THREE;
        } else if (delayState == DELAY_TIME_STATE.DELAYTIME_THREE) {
            delayState = DELAY_TIME_STATE.DELAYTIME_FIVE;
        } else if (delayState == DELAY_TIME_STATE.DELAYTIME_FIVE) {
            delayState = DELAY_TIME_STATE.DELAYTIME_TEN;
        } else if (delayState == DELAY_TIME_STATE.DELAYTIME_TEN) {
            delayState = DELAY_TIME_STATE.NO_DELAYTIME;
        }
    }

    // 当前是否设置了倒计时
    public boolean isDelaySet() {
        if (delayState != DELAY_TIME_STATE.NO_DELAYTIME) {
            return true;
        } else {
            return false;
        }
    }

    // 当前是否设置了 3s 延时
    public boolean isThreeSeconds() {
        if (delayState == DELAY_TIME_STATE.DELAYTIME_THREE) {
            return true;
        } else {
            return false;
        }
    }

    // 当前是否设置了 5s 延时
    public boolean isFiveSeconds() {
        if (delayState == DELAY_TIME_STATE.DELAYTIME_FIVE) {
            return true;
        } else {
            return false;
        }
    }

    // 当前是否设置了 10s 延时
    public boolean isTenSeconds() {
        if (delayState == DELAY_TIME_STATE.DELAYTIME_TEN) {
            return true;
        } else {
            return false;
        }
    }

    // 获取当前的延时时间
    public int getDelaySeconds() {
        // Any state other than the three delays leaves ret at 0: NO_DELAYTIME gives 0, and
        // DELAYTIME_FIVE gives 5.
        int ret = 0;
        if (delayState == DELAY_TIME_STATE.DELAYTIME_TEN) {
            ret = 10;
        } else if (delayState == DELAY_TIME_STATE.DELAYTIME_FIVE) {
            ret = 5;
        } else if (delayState == DELAY_TIME_STATE.DELAYTIME_THREE) {
            ret = 3;
        }

        return ret;
    }

    // 设置延时时间
    public void setDelaySeconds(int seconds) {
        // Only 3, 5 and 10 select a delay. Any other value, such as 0, 7 or -1, falls through to
        // no delay and fires onNoDelay.
        if (seconds == 10) {
            delayState = DELAY_TIME_STATE.DELAYTIME_TEN;
            listener.onTenSeconds();
        } else if (seconds == 5) {
            delayState = DELAY_TIME_STATE.DELAYTIME_FIVE;
            listener.onFiveSeconds();
        } else if (seconds == 3) {
            delayState = DELAY_TIME_STATE.DELAYTIME_THREE;
            listener.onThreeSeconds();
        } else {
            delayState = DELAY_TIME_STATE.NO_DELAYTIME;
            listener.onNoDelay();
        }
    }

    // 将当前的状态分发出去
    public void dispatchDelayState() {
        // Each state fires exactly one listener method, the same one that setDelaySeconds fires
        // for that state.
        if (listener != null) {
            switch (delayState) {
            case DELAYTIME_THREE:
                listener.onThreeSeconds();
                break;
            case DELAYTIME_FIVE:
                listener.onFiveSeconds();
                break;
            case DELAYTIME_TEN:
                listener.onTenSeconds();
                break;
            case NO_DELAYTIME:
                listener.onNoDelay();
                break;
            default:
                break;
            }
        }
    }

    // 释放 Listener
    public void releaseListener() {
        this.listener = null;
    }
}
