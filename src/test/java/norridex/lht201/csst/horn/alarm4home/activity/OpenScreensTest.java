/*
 * Opens every activity once through Robolectric's setup with the intents and extras its callers
 * build, and asserts that each listed view id is found in it. storeDevices puts one D1 and one
 * 8003 in the database first, so screens that load a device by id find one. open resolves the
 * class from the intent, so screens started by other screens can be opened from their started
 * intent. A missing view fails with the screen's simple name and the id's resource entry name.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;

import norridex.lht201.csst.horn.alarm4home.MainActivity;
import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.bean.V8003;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.V8003Manage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every screen of the manifest opens with the extras its caller gives and holds the views its code looks up.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenScreensTest {

	/**
	 * Both ids are 1, because each device is the first row of its own table.
	 */
	private int d1Id;
	private int v8003Id;

	@Before
	public void storeDevices() {
		D1 d1 = new D1();
		d1.setName("Home");
		d1.setPhone("+4915100000001");
		new D1Manage(RuntimeEnvironment.getApplication()).addDevice(d1);
		d1Id = 1;
		V8003 v8003 = new V8003();
		v8003.setName("Shop");
		v8003.setPhone("+4915100000002");
		v8003.setUserCode("1234");
		new V8003Manage(RuntimeEnvironment.getApplication()).addDevice(v8003);
		v8003Id = 1;
	}

	@Test
	public void everyScreenOpensWithItsViews() {
		// IndexActivity is only checked to open; no view ids are given.
		open(intent(IndexActivity.class));
		open(intent(MainActivity.class), R.id.action_close, R.id.include, R.id.device_list_ptr_layout, R.id.main_device_list);
		open(intent(AddActivity.class), R.id.name, R.id.phone, R.id.bottom);
		// D1Activity loads D1Manage.DEVICE, which the D1 screens below read.
		open(intent(D1Activity.class).putExtra("id", d1Id), R.id.toolbar, R.id.title_string, R.id.my_tab,
				R.id.fitting_list_ptr_layout, R.id.fitting_list, R.id.navigation);
		open(intent(EnrollActivity.class), R.id.title_string, R.id.my_tab, R.id.bottom_left, R.id.bottom_right,
				R.id.close, R.id.remind, R.id.list);
		open(intent(SetActivity.class), R.id.title_string, R.id.device_name);
		open(intent(SetNameActivity.class), R.id.title_string, R.id.name, R.id.bottom);
		// The action string selects the variant of the activity, and each variant is opened on its
		// own.
		for (String action : new String[]{"zone", "rfid"}) {
			open(intent(SetZonenameAndRFIDActivity.class).setAction(action), R.id.title_string, R.id.close,
					R.id.remind, R.id.list);
		}
		open(intent(SetDelayActivity.class), R.id.title_string, R.id.entry_delay, R.id.exit_delay, R.id.siren_time,
				R.id.bottom_left, R.id.bottom_right);
		open(intent(SetPanelActivity.class), R.id.title_string, R.id.value0, R.id.bottom_left, R.id.bottom_right);
		open(intent(SetDateActivity.class), R.id.title_string, R.id.value0, R.id.value1, R.id.bottom_left,
				R.id.bottom_right);
		for (String action : new String[]{"sms", "phone"}) {
			open(intent(SetSmsActivity.class).setAction(action), R.id.title_string, R.id.bottom_left,
					R.id.bottom_right, R.id.list);
		}
		open(intent(SetUserCodeActivity.class), R.id.title_string, R.id.value0, R.id.bottom_left, R.id.bottom_right);
		open(intent(SetLanguageActivity.class), R.id.title_string, R.id.value0, R.id.bottom_left, R.id.bottom_right);
		open(intent(SetSystemStatusActivity.class), R.id.title_string, R.id.value0);
		open(intent(SetEventLogActivity.class), R.id.title_string, R.id.value0, R.id.list);
		for (String action : new String[]{"siren", "relay"}) {
			open(intent(SetSirenAndRelayActivity.class).setAction(action), R.id.title_string);
		}
		for (String action : new String[]{"listen", "2way"}) {
			open(intent(Set2WayAndListenActivity.class).setAction(action), R.id.title_string, R.id.button);
		}
		// T1OperateActivity is given its title and mode extras.
		open(intent(T1OperateActivity.class).putExtra("title", "Home").putExtra("mode", 1), R.id.title_string,
				R.id.arm_stay_layout, R.id.arm_away_layout, R.id.disarm_layout, R.id.arm_stay_check,
				R.id.arm_away_check, R.id.disarm_check);
		open(intent(V8003Activity.class).putExtra("id", v8003Id), R.id.toolbar, R.id.title_string,
				R.id.arm_stay_layout, R.id.arm_away_layout, R.id.disarm_layout, R.id.button1_layout,
				R.id.button2_layout, R.id.arm_stay_check, R.id.arm_away_check, R.id.disarm_check,
				R.id.button1_check, R.id.button2_check);
		open(intent(V8003AddAndSetActivity.class), R.id.name, R.id.phone, R.id.user_code, R.id.action_string_1,
				R.id.action_string_2, R.id.title_string, R.id.bottom, R.id.bottom_double, R.id.bottom_left,
				R.id.bottom_right);
		// Mode 1 opens the 8003 screen for editing; onclick_button1 then starts another screen,
		// which is opened from the intent it started.
		Activity edit = open(intent(V8003AddAndSetActivity.class).putExtra("mode", 1), R.id.name);
		((V8003AddAndSetActivity) edit).onclick_button1(null);
		open(shadowOf(edit).getNextStartedActivity(), R.id.title_string, R.id.remind, R.id.bottom, R.id.select_list);
		// CaptureActivity gets its remind, title and scan-type extras, and only its opening is
		// checked.
		open(intent(CaptureActivity.class).putExtra("isShowRemind", true).putExtra("remindMark", "addD1FittingRemind")
				.putExtra("titleText", "Add").putExtra("scanType", 0));
	}

	private static Intent intent(Class<? extends Activity> screen) {
		return new Intent(RuntimeEnvironment.getApplication(), screen);
	}

	private static Activity open(Intent intent, int... ids) {
		Class<? extends Activity> screen;
		try {
			// The class comes from the intent's component name, so this works for intents built
			// here and for ones other screens started.
			screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			// Wrapping the checked exception in AssertionError fails the test without a throws
			// clause on every caller.
			throw new AssertionError(e);
		}
		// setup runs creation through resume, so views added in any of those steps are found too.
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		for (int id : ids) {
			View view = activity.findViewById(id);
			assertNotNull(screen.getSimpleName() + " lacks " + activity.getResources().getResourceEntryName(id), view);
		}
		return activity;
	}
}
