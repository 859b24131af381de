/*
 * Sends an on or off SMS command to the siren or the relay, chosen by the launching intent's
 * action. The action is read before super.onCreate and kept in action, which both initView and
 * sendOperation test. Each button click goes through sendOperation, which shows a progress dialog
 * until the send callback reports success or failure.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;

public class SetSirenAndRelayActivity extends MyBaseActivity {

	{
		layoutResID = R.layout.activity_d1_set_siren_and_relay;
		onCreateFlag = true;
	}

	private D1Manage d1Manage;

	private String action;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		d1Manage = new D1Manage(this);

		action = getIntent().getAction();

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void initView() {

		TextView titleView = (TextView) findViewById(R.id.title_string);
		// The intent must carry an action, since equals is called on it. An action other than
		// "siren" or "relay" leaves the title unset.
		if (action.equals("siren")) {
			titleView.setText(R.string.d1_set_siren);
		} else if (action.equals("relay")) {
			titleView.setText(R.string.d1_set_relay);
		}
	}

	@Override
	public void initButton() {
	}

	@Override
	public void initListView() {
	}

	/**
	 * Public with a single View argument, the signature that an android:onClick layout attribute
	 * requires.
	 */
	public void onclick_off(View view) {

		sendOperation(false);
	}

	public void onclick_on(View view) {

		sendOperation(true);
	}

	private void sendOperation(boolean isSetToOn) {

		showProgressDialog(getString(R.string.t1_operation_sending), true);

		int deviceType = 0;
		// "siren" maps to 0 and "relay" to 1. Any other action keeps the initial 0.
		if (action.equals("siren")) {
			deviceType = 0;
		} else if (action.equals("relay")) {
			deviceType = 1;
		}

		d1Manage.sendSirenOrRelay(deviceType, isSetToOn,
				new SMSControl.OnSmsSendListener() {
					@Override
					public void onSuccess() {
						dismissProgressDialog();
						showSuccessDialog(R.string.command_send);
					}

					@Override
					public void onFail(int reason) {
						dismissProgressDialog();
						showWarningMessage(R.string.t1_operation_failed);
					}
				});
	}
}
