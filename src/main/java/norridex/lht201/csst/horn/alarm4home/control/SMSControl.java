/*
 * Sends text messages through the platform SmsManager and routes the send and delivery results to
 * one listener. init must be called once with a Context before getInstance returns anything, and
 * later init calls keep the first instance. sendMessage stores its listener in a shared field. The
 * two inner receivers read that field when the SMS_SEND or SMS_DELIVERED result arrives, so only
 * the listener passed to the latest call is told.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

import norridex.lht201.csst.horn.alarm4home.common.Lg;

public class SMSControl {
    private static SMSControl smsControl;
    private static String TAG = SMSControl.class.getName();
    public static String SMS_SEND_ACTION = "SMS_SEND";
    public static String SMS_DELIVERED_ACTION = "SMS_DELIVERED";
    private OnSmsSendListener onSmsSendListener;
    private Context context;

    public static void init(Context context) {
        if (smsControl == null) {
            smsControl = new SMSControl(context);
        }
    }

    public static SMSControl getInstance() {
        return smsControl;
    }

    private SMSControl(Context context) {
        this.context = context;
    }

    public void sendMessage(String phoneNumber, String message, OnSmsSendListener onSmsSendListener) {
        // Replaces any earlier listener, so results that arrive afterwards go to this one.
        this.onSmsSendListener = onSmsSendListener;
        SmsManager smsManager = SmsManager.getDefault();

        smsManager.sendTextMessage(phoneNumber, null, message,
                PendingIntent.getBroadcast(context, 0, new Intent(SMS_SEND_ACTION), 0),
                PendingIntent.getBroadcast(context, 0, new Intent(SMS_DELIVERED_ACTION), 0));

        // message content is not logged, it may carry the user code
        Lg.d(TAG, "sent phone:" + phoneNumber);

    }

    public interface OnSmsSendListener {
        /**
         * onFail receives the broadcast result code, for example
         * SmsManager.RESULT_ERROR_RADIO_OFF.
         */
        void onSuccess();

        void onFail(int errorCode);
    }

    /**
     * 用于接收短信发送广播接收器
     */
    public class SmsStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Lg.d(TAG, "SmsStatusReceiver onReceive.");
            // Results that arrive before any send, or that carry a code not listed below, are
            // ignored.
            if (onSmsSendListener == null) return;

            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Lg.d(TAG, "Activity.RESULT_OK");
                    onSmsSendListener.onSuccess();
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    onSmsSendListener.onFail(getResultCode());
                    Lg.d(TAG, "RESULT_ERROR_GENERIC_FAILURE");
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    onSmsSendListener.onFail(getResultCode());
                    Lg.d(TAG, "RESULT_ERROR_RADIO_OFF");
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    onSmsSendListener.onFail(getResultCode());
                    Lg.d(TAG, "RESULT_ERROR_NULL_PDU");
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    onSmsSendListener.onFail(getResultCode());
                    Lg.d(TAG, "RESULT_ERROR_NO_SERVICE");
                    break;
            }
        }
    }


    /**
     * 用于接收短信送达广播接收器
     */
    public class SmsDeliveryStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Lg.d(TAG, "SmsDeliveryStatusReceiver onReceive.");
            if (onSmsSendListener == null) return;
            // A delivered message also calls onSuccess, so one message can produce two onSuccess
            // calls: one for sending and one for delivery.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    onSmsSendListener.onSuccess();
                    Lg.i(TAG, "RESULT_OK");
                    break;
                case Activity.RESULT_CANCELED:
                    onSmsSendListener.onFail(getResultCode());
                    Lg.i(TAG, "RESULT_CANCELED");
                    break;
            }
        }
    }

}
