/*
 * Debounces tasks: each run call cancels the pending timer and schedules the new task after
 * clumpTime milliseconds, so only the last of a quick burst of calls reaches context.run. run and
 * the timer's cleanup synchronize on this unit, so a finished timer clears only itself.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import norridex.lht201.csst.horn.alarm4home.common.Lg;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class ClumpRunUnit{
    private static final String TAG = "ClumpRunUnit";

    private long lastTime;
    private Timer timer;
    /**
     * Delay in milliseconds before a scheduled task runs.
     */
    private int clumpTime;
    private MyBaseActivity context;

    public ClumpRunUnit(MyBaseActivity context, int time){
        this.clumpTime = time;
        this.context = context;
    }

    /**
     * With clumpTime 500 and calls at 0, 200 and 900 ms, the first is cancelled at 200, the second
     * runs at 700 and the third runs at 1400.
     */
    public synchronized void run(final MyBaseActivity.MyRun task){
        if(timer != null){
            timer.cancel();
            timer = null;
            // Logs how long ago the cancelled call was made.
            Lg.d(TAG,System.currentTimeMillis() - lastTime +"ms前有相同请求");
        }
        timer = new Timer();
        final Timer mine = timer;

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                context.run(task);
                // A newer call's timer stays, so the next call can still cancel it.
                synchronized (ClumpRunUnit.this) {
                    if (timer == mine) timer = null;
                }
            }
        }, clumpTime);

        lastTime = System.currentTimeMillis();
    }
}
