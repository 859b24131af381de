/*
 * Shows and changes the current device's panel ID over SMS. refreshInfo copies the stored ID from
 * d1Manage.DEVICE into the field on start, before a send and on each refresh broadcast. confirm
 * validates and zero-pads the input, sends it, and only after a successful send writes it to
 * storage and to the in-memory device. inquiry sends a query SMS without changing anything stored.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;

import java.util.ArrayList;
import java.util.Locale;

public class SetPanelActivity extends MyBaseActivity {

	{
		layoutResID = R.layout.activity_d1_set_panel_id;
		onCreateFlag = true;
	}

	private D1Manage d1Manage;

	private EditText mPanelIDView;

	private RefreshBroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		d1Manage = new D1Manage(this);

		super.onCreate(savedInstanceState);

		broadcastReceiver = new RefreshBroadcastReceiver();
		registerReceiver(broadcastReceiver,
				new IntentFilter(RefreshBroadcastReceiver.REFRESH_PAGE));
	}

	@Override
	protected void onDestroy() {

		unregisterReceiver(broadcastReceiver);

		super.onDestroy();
	}

	@Override
	public void initView() {

		TextView titleView = (TextView) findViewById(R.id.title_string);
		titleView.setText(R.string.d1_set_panel_id);

		mPanelIDView = (EditText) findViewById(R.id.value0);

		refreshInfo();
	}

	@Override
	public void initListView() {

	}

	@Override
	public void initButton() {

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				switch (view.getId()) {
				case R.id.bottom_left:
					confirm();
					break;
				case R.id.bottom_right:
					inquiry();
					break;
				default:
					break;
				}
			}
		};

		findViewById(R.id.bottom_left).setOnClickListener(listener);
		findViewById(R.id.bottom_right).setOnClickListener(listener);
	}

	private void refreshInfo() {

		// Refresh broadcasts and SMS callbacks can arrive while the activity is finishing; the
		// view is then left alone.
		if (isFinishing()) {
			return;
		}

		D1 device = d1Manage.DEVICE;

		mPanelIDView.setText(device.getPanelId());
	}

	private void confirm() {

		// Clears any error left from an earlier attempt before validating again.
		mPanelIDView.setError(null);

		String panelID = mPanelIDView.getText().toString().trim();

		if (TextUtils.isEmpty(panelID)) {
			mPanelIDView.setError(getString(R.string.error_field_required));
			mPanelIDView.requestFocus();
			return;
		}

		// Anything that is not an int is refused. Padding is to four characters: "12" becomes
		// "0012", "-5" becomes "-005", "12345" stays unchanged.
		int id;
		// Surrounding spaces are trimmed first, and parseInt accepts a leading plus, so " +7 "
		// becomes "0007". A value beyond the int range, such as "99999999999", throws and is
		// refused.
		try {
			id = Integer.parseInt(panelID);
		} catch (NumberFormatException e) {
			mPanelIDView.setError(getString(R.string.error_invalid_number));
			mPanelIDView.requestFocus();
			return;
		}
		final String finalPanelID = String.format(Locale.US, "%04d", id);

		showProgressDialog(getString(R.string.t1_operation_sending), true);

		// Resets the field to the stored ID, so until a successful send it shows the old value
		// rather than the typed one.
		refreshInfo();

		d1Manage.sendSetPanId(finalPanelID, new SMSControl.OnSmsSendListener() {
			@Override
			public void onSuccess() {
				dismissProgressDialog();
				showSuccessDialog(R.string.command_send);

				ArrayList<String> keyList = new ArrayList<>();
				ArrayList<Object> valueList = new ArrayList<>();

				keyList.add("panel_id");
				valueList.add(finalPanelID);

				// The in-memory device and the field change only if the stored row was updated. A
				// failed update keeps the old ID on screen even though the SMS already went out.
				if (d1Manage.updateDevice(keyList, valueList)) {
					d1Manage.DEVICE.setPanelId(finalPanelID);
					refreshInfo();
				}
			}

			@Override
			public void onFail(int reason) {
				dismissProgressDialog();
				showWarningMessage(R.string.t1_operation_failed);
			}
		});
	}

	private void inquiry() {

		showProgressDialog(getString(R.string.t1_operation_sending), true);

		// Only the send outcome is reported; neither the field nor the stored device changes here.
		d1Manage.sendQueryUserNo(new SMSControl.OnSmsSendListener() {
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

	public class RefreshBroadcastReceiver extends BroadcastReceiver {

		public static final String REFRESH_PAGE = "D1.SetPanelActivity.RefreshBroadcastReceiver.refresh";

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (REFRESH_PAGE.equals(action)) {
				refreshInfo();
			}
		}
	}
}
