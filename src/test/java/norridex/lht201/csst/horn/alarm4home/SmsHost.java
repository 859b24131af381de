package norridex.lht201.csst.horn.alarm4home;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsManager;

import norridex.lht201.csst.horn.alarm4home.control.SMSControl;
import norridex.lht201.csst.horn.alarm4home.service.SMSReceiverService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test side of the phone network: what SmsManager sent, the send status coming back, and a panel's
 * reply arriving as SMS_RECEIVED (through the manifest's receiver and SMSReceiverService).
 */
public final class SmsHost {

	private SmsHost() {
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Text of the last SMS the app sent, or null. */
	public static String lastSent() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() == null ? null
				: shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
	}

	public static String lastSentTo() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress();
	}

	/** The radio reports the send's result (Activity.RESULT_OK or an SmsManager.RESULT_ERROR_*). */
	public static void sent(int resultCode) {
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent(SMSControl.SMS_SEND_ACTION), null,
				null, null, resultCode, null, null);
		idle();
	}

	/** A reply SMS from the given number arrives; the service that parses it runs to its end. */
	public static void receive(String from, String text) {
		Application app = RuntimeEnvironment.getApplication();
		String[] parts = text.split("(?<=\\G.{60})", -1);
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = deliverPdu(from, parts[i]);
		}
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", pdus);
		sms.putExtra("format", "3gpp");
		app.sendBroadcast(sms);
		idle();
		Intent service = shadowOf(app).getNextStartedService();
		if (service != null) {
			Robolectric.buildIntentService(SMSReceiverService.class, service).create().handleIntent().destroy();
		}
		idle();
	}

	/** A GSM SMS-DELIVER PDU carrying the text as UCS-2. */
	private static byte[] deliverPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0); // no SMSC address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		String digits = from.replace("+", "");
		pdu.write(digits.length());
		pdu.write(from.startsWith("+") ? 0x91 : 0x81);
		String padded = digits.length() % 2 == 0 ? digits : digits + "F";
		for (int i = 0; i < padded.length(); i += 2) {
			pdu.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
		}
		pdu.write(0); // protocol id
		pdu.write(0x08); // UCS-2
		byte[] stamp = {0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00};
		pdu.write(stamp, 0, stamp.length);
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		pdu.write(body.length);
		pdu.write(body, 0, body.length);
		return pdu.toByteArray();
	}
}
