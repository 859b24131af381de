/*
 * Shows centered long toasts but hides a repeat of the last shown text within 3.5 seconds; the
 * static fields hold that window's state, and show and the timer task both lock the class to reach
 * them. showTop and test show top-aligned toasts without this filter.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import norridex.lht201.csst.horn.alarm4home.common.MyApplication;

import java.util.Timer;
import java.util.TimerTask;

public class Tt {

    private static boolean showSame = true;

    private static Timer timer;

    private static String lastMsg;



    /**
     * Example: "A" at 0 s is shown, "A" again at 1 s returns early, and "B" at 2 s is shown and
     * restarts the window until 5.5 s. message must be non-null while a window is open.
     */
    public static synchronized void show(Context context, String message) {
        if (showSame || !message.equals(lastMsg)) {
            lastMsg = message;
            showSame = false;
            if (timer != null) timer.cancel();
            timer = new Timer();
            final Timer mine = timer;
            // The same message is suppressed until this timer fires; an older timer's task that
            // was already running leaves the new window alone.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (Tt.class) {
                        if (timer == mine) {
                            showSame = true;
                            timer = null;
                        }
                    }
                }
            }, 3500);
        }
        else {
            if (!showSame) return;
        }

        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showTop(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    public static void test() {

        Toast toast = Toast.makeText(MyApplication.context, "hello hello", Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

}
