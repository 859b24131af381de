/*
 * Home screen listing the 8000 and 8003 devices read from the local database, where a tapped row
 * opens that device's screen and the add buttons show or hide the include overlay. The list
 * reloads on every resume, on pull-to-refresh, and when a REFRESH_PAGE broadcast arrives while
 * SHOW is true, that last path going through clumpRunUnit. Back must be pressed twice within one
 * second to finish. onActivityResult checks a returned device code and expands a short hex code
 * into a full id.
 */
package norridex.lht201.csst.horn.alarm4home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import norridex.lht201.csst.horn.alarm4home.activity.AddActivity;
import norridex.lht201.csst.horn.alarm4home.activity.D1Activity;
import norridex.lht201.csst.horn.alarm4home.activity.V8003Activity;
import norridex.lht201.csst.horn.alarm4home.activity.V8003AddAndSetActivity;
import norridex.lht201.csst.horn.alarm4home.adapter.MainDevicesAdapter;
import norridex.lht201.csst.horn.alarm4home.bean.Device;
import norridex.lht201.csst.horn.alarm4home.bean.SingleDevice;
import norridex.lht201.csst.horn.alarm4home.common.ComBase;
import norridex.lht201.csst.horn.alarm4home.common.CommonBaseRecyclerAdapter;
import norridex.lht201.csst.horn.alarm4home.common.Lg;
import norridex.lht201.csst.horn.alarm4home.common.MyApplication;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.common.MySampleDate;
import norridex.lht201.csst.horn.alarm4home.control.ClumpRunUnit;
import norridex.lht201.csst.horn.alarm4home.db.MyDB;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends MyBaseActivity {
	/**
	 * Static, so every instance shares it; it is true from onResume until onPause, and the refresh
	 * receiver reads it to skip reloads while the screen is not in front.
	 */
	public static boolean SHOW = true;
	public static final int OPERATE_CANCEL = 2;
	private String TAG = MainActivity.class.getSimpleName();
	private PtrClassicFrameLayout mListFrame;
	private RecyclerView mDevicesView;
	private MainDevicesAdapter mDevicesAdapter;
	private List<SingleDevice> mDeviceDatas;
	private ArrayList<SingleDevice> mDeviceLocalDatas;
	private RefreshBroadcastReceiver receiver;
	private ClumpRunUnit clumpRunUnit;

	/**
	 * True only during the one second after a first back press; a second press in that window
	 * finishes the activity.
	 */
	private boolean end = false;

	private boolean clickAddDevice = false;
	private boolean isAddDeviceBack = false;
	private TextView usernameView;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MyApplication.initScreenInfo();
		clumpRunUnit = new ClumpRunUnit(this, 1000);
		super.onCreate(savedInstanceState);
		initData();
		initReceiver();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here makes the list show any changes made while another screen, such as an add
		// screen, was in front.
		loadDevicesInfoFromLocal();
		SHOW = true;
	}

	public MainActivity() {
		this.layoutResID = R.layout.activity_main;
	}

	private MyDB myDB;

	/**
	 * Runs after super.onCreate; onDestroy checks myDB for null before closing it and
	 * unregistering the receiver.
	 */
	private void initData() {
		myDB = new MyDB(this);
	}

	public void initView() {
		imageView = (ImageView)findViewById(R.id.action_close);
	}

	@Override
	public void initButton() {
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {

				// This makes the include overlay visible, and show_add hides it again with GONE.
				case R.id.action_close:
					findViewById(R.id.include).setVisibility(View.VISIBLE);
					break;
				}
			}
		};
		imageView.setOnClickListener(onClickListener);
	}

	public void initListView() {

		mDeviceDatas = new ArrayList<>();
		mDevicesView = (RecyclerView) findViewById(R.id.main_device_list);
		mDevicesAdapter = new MainDevicesAdapter(this, mDeviceDatas);
		mDevicesAdapter.setItemClickListener(new CommonBaseRecyclerAdapter.OnItemClickListener() {
			@Override
			public void OnItemClick(View v, final int position) {
				// position indexes mDeviceDatas, the same list the adapter was built with, so the
				// tap maps to the shown row; types other than 8000 and 8003 are ignored.
				SingleDevice singleDevice = mDeviceDatas.get(position);
				switch (singleDevice.getType()) {
				case 8000:
					goToD1(singleDevice.getDeviceId());
					break;
				case 8003:
					goTo8003(singleDevice.getDeviceId());
					break;
				}
			}
		});
		mDevicesView.setAdapter(mDevicesAdapter);
		mDevicesView.setLayoutManager(new LinearLayoutManager(
				MainActivity.this));
		// The gap is 5 dp below API 21 and 15 dp otherwise, converted to pixels for the
		// decoration.
		mDevicesView.addItemDecoration(new SpaceItemDecoration(ComBase.dip2px(
				MainActivity.this, (ComBase.ANOROID_VERSION < 21) ? 5 : 15)));

		mListFrame = (PtrClassicFrameLayout) findViewById(R.id.device_list_ptr_layout);
		mListFrame.disableWhenHorizontalMove(true);

		mListFrame.setLastUpdateTimeRelateObject(this);
		mListFrame.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// loadDevicesInfoFromLocal ends the pull animation and dismisses this dialog once
				// the list is reloaded.
				showProgressDialog(MainActivity.this.getString(R.string.t1_info_obtaining), true);
				loadDevicesInfoFromLocal();
			}
		});



	}

	@Override
	public void onBackPressed() {
		doubleClickToCancel();
	}

	private void doubleClickToCancel() {
		if (end) {
			finish();
		} else {
			end = true;
			Toast.makeText(this, getString(R.string.Sys_close_remind), Toast.LENGTH_LONG).show();
			// Example: presses at 0 s and 0.6 s finish the activity, while a second press at 1.2 s
			// counts as a new first press.
			final Timer timer = new Timer();
			// The Timer thread resets the flag after 1 s, independent of the longer toast, and
			// then ends.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					end = false;
					timer.cancel();
				}
			}, 1000);
		}
	}

	public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

		private int space;

		public SpaceItemDecoration(int space) {
			this.space = space;
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {

			// Every item gets the gap above it and the last item also below it; below API 21 other
			// items get a negative bottom offset, so with space 10 px the offsets are top 10 and
			// bottom -10.
			int pos = parent.getChildLayoutPosition(view);
			outRect.top = space;
			if (pos == parent.getAdapter().getItemCount() - 1) {// 最后一项
				outRect.bottom = space;
			} else {
				if (ComBase.ANOROID_VERSION < 21) {
					outRect.bottom = -space;
				}
			}
		}
	}

	// ////////////////////////////////////////////////////////////////////
	// 页面刷新广播
	// ////////////////////////////////////////////////////////////////////
	private void initReceiver() {
		// Registered in onCreate and unregistered in onDestroy, so refresh broadcasts are heard
		// for the whole life of the activity.
		receiver = new RefreshBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(RefreshBroadcastReceiver.REFRESH_PAGE);

		registerReceiver(this.receiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SHOW = false;
	}

	public class RefreshBroadcastReceiver extends BroadcastReceiver {
		public static final String REFRESH_PAGE = "com.MainActivity.RefreshBroadcastReceiver.refresh";

		public void onReceive(Context context, Intent intent) {
			if (REFRESH_PAGE.equals(intent.getAction())) {
				// Broadcasts that arrive while paused are dropped; the reload in onResume covers
				// them when the screen returns.
				if (SHOW) {
					clumpRunUnit.run(new MyRun() {
						@Override
						public void run() {
							showProgressDialog(
									MainActivity.this
											.getString(R.string.t1_info_obtaining),
									true);
							loadDevicesInfoFromLocal();
						}
					});
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered only inside this check, together with closing the database.
		if (myDB != null) {
			myDB.close();
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	public void add_d1(android.view.View view) {
		isAddDeviceBack = true;
		startActivity(new Intent(this, AddActivity.class));
		findViewById(R.id.include).setVisibility(View.VISIBLE);
	}

	public void add_8003(android.view.View view) {
		// Marks that an add screen was opened and hides nothing; the overlay is made visible again
		// for the return.
		isAddDeviceBack = true;
		startActivity(new Intent(this, V8003AddAndSetActivity.class));
		findViewById(R.id.include).setVisibility(View.VISIBLE);
	}

	public void show_add(android.view.View view) {
		findViewById(R.id.include).setVisibility(View.GONE);
	}

	private void goToD1(int id) {
		Intent intent = new Intent(this, D1Activity.class);
		// The detail screen receives the device id under the key "id".
		intent.putExtra("id", id);
		startActivity(intent);
	}

	private void goTo8003(int id) {
		Intent intent = new Intent(this, V8003Activity.class);
		intent.putExtra("id", id);
		startActivity(intent);
	}


	/**
	 * Needs initListView and initData to have run, since it uses mListFrame, mDeviceDatas,
	 * mDevicesAdapter and myDB. The list is refilled in place with clear and addAll, so the
	 * adapter keeps the same list object and notifyDataSetChanged redraws it.
	 */
	private void loadDevicesInfoFromLocal() {
		mListFrame.refreshComplete();
		List<SingleDevice> list = myDB.getD1And8003Info(1);

		mDeviceDatas.clear();
		mDeviceDatas.addAll(list);
		mDevicesAdapter.notifyDataSetChanged();

		dismissProgressDialog();
	}

	private void jumpToIndexDevice() {
		// A non-empty stored value that is not a decimal integer makes Integer.valueOf throw
		// NumberFormatException.
		String device_id = MySampleDate.getI(this, "set")
				.getStringValue("index_device");
		if (!TextUtils.isEmpty(device_id)) {
			int id = Integer.valueOf(device_id);
			for (SingleDevice data : mDeviceDatas) {
				if (id == data.getDeviceId()) {
					data.getType();
					Device.t1_2.getValue();
				}
			}
		}
	}

	public void out_side(View v) {
		// Tapping outside goes through the same two-press back rule.
		onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Requires data to be non-null and to carry a "result" string when the result is OK, since
		// result.length() is called on it directly.
		if (resultCode == RESULT_OK) {
			String result = data.getStringExtra("result");
			boolean comeInputKeyboard = data.getBooleanExtra("input", false);
			Lg.i("MainActivity", "on Activity Result :" + result);
			// Codes longer than 19 characters are rejected, and 19 is also the length of an
			// expanded short code.
			if (result.length() <= 19) {
				if (Device.isLegal(result)) {
					Device device = Device.getInstance(result);
					if (device == null) {// 不正确的设备编号
						// The warning text depends on whether the code was typed in (input extra
						// true) or scanned.
						if (!comeInputKeyboard) {// 扫码进来的
							showWarningMessage(getString(R.string.main_device_code_fail));
						} else {
							showWarningMessage(getString(R.string.main_device_code_fail_input));
						}
						return;
					}
				} else {

					// A hex code of up to 12 digits is padded to 12 and prefixed: "1A2B" parses to
					// 0x1A2B, becomes "000000001A2B" and then "LH10111000000001A2B", 19
					// characters.
					if (result.length() <= 12 && ComBase.isHex(result)) {
						StringBuilder builder = new StringBuilder(
								"LH10111");
						long value = Long.parseLong(result, 16);
						builder.append(String.format("%012X", value));
						result = builder.toString();
						Device.getInstance(result);
					} else {
						if (!comeInputKeyboard) {// 扫码进来的
							showWarningMessage(getString(R.string.main_device_code_fail));
						} else {
							showWarningMessage(getString(R.string.main_device_code_fail_input));
						}
						return;
					}

				}
			} else {// 太长了
				if (!comeInputKeyboard) {// 扫码进来的
					showWarningMessage(getString(R.string.main_device_code_fail));
				} else {
					showWarningMessage(getString(R.string.main_device_code_fail_input));
				}
				return;
			}


		}
	}

	private boolean checkClose() {
		Intent intent = getIntent();
		// When launched with closeAPP true, the saved password, the remember-password flag and the
		// token are cleared and true is returned.
		if (intent.getBooleanExtra("closeAPP", false)) {
			Lg.i(TAG, "清除密码和记往密码标记");
			MySampleDate.get().clearPasswrdValue();//清除密码
			MySampleDate.get().clearIsRememberPassword();//清除记住密码标记
			MySampleDate.get().clearTokenValue();//清除Token
			return true;
		}
		return false;
	}

}
