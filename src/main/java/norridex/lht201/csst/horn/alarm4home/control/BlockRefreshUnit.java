/*
 * Runs a submit action behind a progress dialog, then polls execCheck on a timer thread until
 * finish is called or a 10-second timeout calls cutDown, which calls fail. exec and finish reset
 * three timers: the timeout, the poll loop and a 1888 ms gate that drops repeated exec calls. The
 * volatile end flag is shared between the caller and the timer threads. finish and the timeout
 * check both synchronize on this object, so once finish has run, the timeout cannot trigger fail.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 提交、加载模块;提交后开启定时线程轮询execCheck()获取结果
 * 超时未结束则执行cutDown()并调用fail()
 * 在有需要的时候执行cutDown()手动取消
 */
public abstract class BlockRefreshUnit {
    private Timer timeoutTimer;// 超时计时
    private volatile Timer pollTimer;// 轮询线程
    private Timer intervalTimer;// 控制执行间隔

    /**
     * Timeout in milliseconds.
     */
    private int time = 10000;// 倒计时时间
    protected volatile Boolean end = true;// 整个过程是否结束的标志
    /**
     * While false, exec ignores calls; it is set true again 1888 ms after an accepted exec, or by
     * finish.
     */
    private boolean goNext = true;// 是否执行下一次exec()

    public OnExecuteListener executeListener;
    public MyBaseActivity activity;

    public BlockRefreshUnit(MyBaseActivity activity) {
        this.activity = activity;
    }

    public void finish() {
        synchronized (this) {
            end = true;// 校验结束

            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }
            if (intervalTimer != null) {
                intervalTimer.cancel();
                intervalTimer = null;
            }

            // Because finish resets the gate, a new exec is accepted at once, without waiting for
            // the 1888 ms gap.
            goNext = true;
            activity.dismissCustomProgressDialog();

            // 更新UI
            refreshUI();
            // The listener is cleared after refreshUI, so juggToRefreshUI returns false until the
            // next exec.
            executeListener = null;
        }
    }

    public void exec(Runnable runnable, OnExecuteListener listener) {
        // Calls made while the gate is closed are dropped with their runnable: after an exec at 0
        // ms, a call at 1000 ms is ignored and one at 2000 ms is accepted.
        if (goNext) {
            goNext = false;
            if (intervalTimer != null) {
                intervalTimer.cancel();
                intervalTimer = null;
            }
            intervalTimer = new Timer();
            intervalTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    goNext = true;
                }
            }, 1888);

            // end is cleared before the runnable, so work it starts counts as pending.
            end = false;// 开始校验

            activity.showCustomProgressDialog();
            // The runnable runs synchronously on the caller's thread.
            runnable.run();

            // 结果监听
            executeListener = listener;

            // Timers from an earlier run are cancelled first, so that run's timeout cannot cut
            // this one short.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
            if (pollTimer != null) {
                pollTimer.cancel();
                pollTimer = null;
            }

            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimerTask() {

                @Override
                public void run() {

                    // end is checked under the lock, so a finish that completed first stops fail
                    // from running.
                    synchronized (BlockRefreshUnit.this) {
                        if (!end) {
                            cutDown();
                        }
                    }

                }
            }, time);

            pollTimer = new Timer();
            final Timer poll = pollTimer;
            // Polling starts 1750 ms after exec and then repeats every 1500 ms plus the time
            // execCheck takes, e.g. at about 1750, 3250 and 4750 ms. It runs on the timer thread
            // and stops once end is true or a later exec has replaced this timer.
            pollTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    while (!end && pollTimer == poll) {
                        execCheck();
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, 1750);
        }
    }

    /**
     * Unlike finish, this neither cancels the timers nor calls refreshUI nor clears the listener;
     * the poll loop exits when it next reads end.
     */
    public synchronized void cutDown() {
        end = true;// 校验内容结束
        activity.dismissCustomProgressDialog();
        fail();
    }

    public boolean isEnd() {
        return end;
    }

    // 校验
    protected abstract void execCheck();

    protected abstract void fail();

    // 根据完成的结果改写状态
    protected abstract void refreshUI();

    /**
     * 子类实现jugg()返回校验结果，juggToRefreshUI()在未结束且存在监听器时返回该校验结果
     */
    public abstract class OnExecuteListener<T> {
        public abstract boolean jugg(T value);

        /**
         * This delegates to the listener stored by the latest exec, not to this instance, and
         * returns false once the process has ended.
         */
        public boolean juggToRefreshUI(T value) {
            return isEnd() == false && executeListener != null
                    && executeListener.jugg(value);
        }
    }

}
