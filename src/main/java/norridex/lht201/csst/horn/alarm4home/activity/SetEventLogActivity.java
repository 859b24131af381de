/*
 * Lists the stored event records of the current device by creation time, lets the user send an SMS
 * query for a chosen range of events, and opens a dialog with one record's parsed details when a
 * row is tapped. onCreate builds the managers, lets the base setup run, registers a refresh
 * receiver and fills the list. Each later broadcast of the refresh action reloads the list.
 * mD1EventList and mListString are filled in the same loop, so a row position indexes both.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.adapter.D1EventAdapter;
import norridex.lht201.csst.horn.alarm4home.bean.D1Event;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.common.RemindDialog;
import norridex.lht201.csst.horn.alarm4home.control.D1EventManage;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;

import java.util.ArrayList;

public class SetEventLogActivity extends MyBaseActivity {

	{
		// Runs during construction, so both base fields are already set when onCreate starts.
		layoutResID = R.layout.activity_d1_set_event;
		onCreateFlag = true;
	}

	private D1Manage d1Manage;
	private D1EventManage d1EventManage;

	private AppCompatSpinner mSpinner;

	private ArrayAdapter<String> mArrayAdapter;
	private ArrayList<String> mListString;
	private ArrayList<D1Event> mD1EventList;

	private RemindDialog remindDialog;
	private RefreshBroadcastReceiver broadcastReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Both managers exist before super.onCreate. refreshInfo runs only after it, because
		// refreshInfo needs mListString and mArrayAdapter, which initListView creates.
		d1Manage = new D1Manage(this);
		d1EventManage = new D1EventManage(this);

		super.onCreate(savedInstanceState);

		broadcastReceiver = new RefreshBroadcastReceiver();
		registerReceiver(broadcastReceiver,
				new IntentFilter(RefreshBroadcastReceiver.REFRESH_PAGE));

		refreshInfo();
	}

	@Override
	protected void onDestroy() {

		// Unregistering first means no refresh broadcast can reach refreshInfo, and through it
		// d1EventManage, after finish has been called on that manager.
		unregisterReceiver(broadcastReceiver);

		d1EventManage.finish();
		super.onDestroy();
	}

	@Override
	public void initView() {

		TextView titleView = (TextView) findViewById(R.id.title_string);
		titleView.setText(R.string.d1_set_event);

		mSpinner = (AppCompatSpinner) findViewById(R.id.value0);
	}

	@Override
	public void initButton() {

	}

	@Override
	public void initListView() {

		ListView mListView = (ListView) findViewById(R.id.list);

		mListString = new ArrayList<>();
		mArrayAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_list_item_1, mListString);
		mListView.setAdapter(mArrayAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				showEvent(position);
			}
		});
	}

	private void refreshInfo() {

		// Replaces the whole list with the events stored for the device's phone number. The
		// adapter shares mListString, so clearing and refilling that list and then notifying is
		// what updates the rows.
		mD1EventList = d1EventManage.getEvent(d1Manage.DEVICE.getPhone());

		mListString.clear();
		for (D1Event event : mD1EventList) {
			mListString.add(event.getCreateTime());
		}
		mArrayAdapter.notifyDataSetChanged();
	}

	public void onclick_inquiry(View view) {

		// The dialog stays up until the send callback dismisses it, on success and on failure
		// alike.
		showProgressDialog(getString(R.string.t1_operation_sending), true);

		String pageIndex = "";
		// Spinner positions 0 to 3 map to "001", "013", "025" and "033". Any other position,
		// including no selection, sends an empty index.
		switch (mSpinner.getSelectedItemPosition()) {
		case 0:
			pageIndex = "001";
			break;
		case 1:
			pageIndex = "013";
			break;
		case 2:
			pageIndex = "025";
			break;
		case 3:
			pageIndex = "033";
			break;
		default:
			break;
		}

		// Success only means the SMS was sent. The event list is not reloaded here; a later
		// refresh broadcast reloads it.
		d1Manage.sendQueryEvent(pageIndex, new SMSControl.OnSmsSendListener() {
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

	private void showEvent(final int position) {

		// Ignores the tap while a detail dialog is still showing, so dialogs never stack.
		if (remindDialog != null && remindDialog.isShowing()) {
			return;
		}

		RemindDialog.Builder builder = new RemindDialog.Builder(this,
				new RemindDialog.OnSetViewListener() {
					@Override
					public View onSetView(LayoutInflater inflater,
							ViewGroup container, RemindDialog dialog) {

						View view = inflater.inflate(
								R.layout.item_d1_event_dialog, container,
								false);

						RecyclerView listView = (RecyclerView) view
								.findViewById(R.id.list);
						// The record is read from mD1EventList as it stands when the dialog builds
						// its view, and its getInfoFromText result is what the RecyclerView shows.
						listView.setAdapter(new D1EventAdapter(activity,
								mD1EventList.get(position).getInfoFromText()));

						// A RecyclerView draws nothing without a layout manager, so this default
						// vertical linear one is required.
						LinearLayoutManager layoutManager = new LinearLayoutManager(
								activity);
						listView.setLayoutManager(layoutManager);

						return view;
					}

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

		remindDialog = builder.create();
		remindDialog.show();
	}

	public class RefreshBroadcastReceiver extends BroadcastReceiver {

		public static final String REFRESH_PAGE = "D1.SetEventLogActivity.RefreshBroadcastReceiver.refresh";

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			// The check repeats the registered filter, so only the refresh action reloads the
			// list.
			if (REFRESH_PAGE.equals(action)) {
				refreshInfo();
			}
		}
	}
}
