package norridex.lht201.csst.horn.alarm4home.common;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.util.DisplayMetrics;

import norridex.lht201.csst.horn.alarm4home.control.SMSControl;

/**
 * Application start-up: sets the shared context, the SMS sender and its two status receivers, the
 * preferences file and the screen size, before any screen or manager uses them.
 */
public class MyApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // D1Manage and V8003Manage read the sender in their constructors, so it must exist first.
        SMSControl.init(this);
        // The receivers are inner classes of the sender, so they can only be registered here, at
        // run time. They turn the sent/delivered broadcasts into the send listener's callbacks.
        registerReceiver(SMSControl.getInstance().new SmsStatusReceiver(),
                new IntentFilter(SMSControl.SMS_SEND_ACTION));
        registerReceiver(SMSControl.getInstance().new SmsDeliveryStatusReceiver(),
                new IntentFilter(SMSControl.SMS_DELIVERED_ACTION));
        // Same file name MainActivity opens with MySampleDate.getI.
        MySampleDate.Init(this, "set");
        initScreenInfo();
    }

    /**
     * Needs context to be set.
     */
    public static void initScreenInfo() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        ComBase.SCREEN_WIDTH = metrics.widthPixels;
    }
}
