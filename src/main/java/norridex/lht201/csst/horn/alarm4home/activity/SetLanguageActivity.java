/*
 * Screen with a spinner and two bottom buttons: the left button is routed to confirm and the right
 * button to inquiry. d1Manage is built before the base setup runs. A refresh receiver is
 * registered after that setup and removed in onDestroy. refreshInfo runs once from initView and
 * again on each broadcast of the refresh action.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;

public class SetLanguageActivity extends MyBaseActivity {

	{
		layoutResID = R.layout.activity_d1_set_language;
		onCreateFlag = true;
	}

	private D1Manage d1Manage;

	private AppCompatSpinner mSpinner;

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

		// Every registerReceiver in onCreate needs this matching unregister; otherwise the
		// receiver, and the activity it references, outlive the screen.
		unregisterReceiver(broadcastReceiver);

		super.onDestroy();
	}

	@Override
	public void initView() {

		TextView titleView = (TextView) findViewById(R.id.title_string);
		titleView.setText(R.string.d1_set_language);

		mSpinner = (AppCompatSpinner) findViewById(R.id.value0);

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

				// Dispatch is by view id, so this single listener serves both buttons, and any
				// other id is ignored.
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

	}

	private void confirm() {
	}

	private void inquiry() {
	}

	/**
	 * An inner, non-static class, so onReceive can call the activity's refreshInfo directly.
	 */
	public class RefreshBroadcastReceiver extends BroadcastReceiver {

		public static final String REFRESH_PAGE = "D1.SetUserCodeActivity.RefreshBroadcastReceiver.refresh";

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (REFRESH_PAGE.equals(action)) {
				refreshInfo();
			}
		}
	}
}
