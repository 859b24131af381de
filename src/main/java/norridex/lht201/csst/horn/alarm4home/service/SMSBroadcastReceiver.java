package norridex.lht201.csst.horn.alarm4home.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/**
 * Receives incoming SMS and hands the sender and the whole text (all parts joined) to
 * SMSReceiverService, which parses the panels' replies.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
		if (messages == null || messages.length == 0) {
			return;
		}
		StringBuilder message = new StringBuilder();
		for (SmsMessage part : messages) {
			message.append(part.getMessageBody());
		}
		Intent service = new Intent(context, SMSReceiverService.class);
		service.putExtra("phone", messages[0].getOriginatingAddress());
		service.putExtra("message", message.toString());
		context.startService(service);
	}
}
