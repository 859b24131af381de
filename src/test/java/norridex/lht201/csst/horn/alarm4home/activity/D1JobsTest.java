/*
 * Tests D1Activity's SMS jobs end to end. openD1 stores a D1 with phone PANEL and opens it from
 * MainActivity's list. armFromOperateScreen walks the bottom menu to T1OperateActivity, picks a
 * row, and passes the result back the way Android would. SmsHost.sent then plays the radio's
 * report on the send. dialogText and value check the dialog shown and the stored state. The order
 * matters because the state is written only after a send is reported as successful.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import norridex.lht201.csst.horn.alarm4home.MainActivity;
import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.SmsHost;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.db.MyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * D1Activity's SMS jobs: arm away / arm stay / disarm through T1OperateActivity, the zone-code query
 * from the pulled-down part list, and a send that fails.
 */
@RunWith(RobolectricTestRunner.class)
public class D1JobsTest {

	public static final String PANEL = "5550100";

	/** Adds a D1 as AddActivity does and opens it from MainActivity's list. */
	public static ActivityController<D1Activity> openD1() {
		// Clears any earlier send so lastSent reflects only what this test triggers.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		D1 d1 = new D1();
		d1.setName("Home");
		d1.setPhone(PANEL);
		new D1Manage(RuntimeEnvironment.getApplication()).addDevice(d1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SmsHost.idle();
		RecyclerView list = main.findViewById(R.id.main_device_list);
		// Gives the RecyclerView a size and lays it out so it has a card view to click.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		list.getChildAt(0).performClick();
		return Robolectric.buildActivity(D1Activity.class, shadowOf(main).getNextStartedActivity()).setup();
	}

	/** Text of the dialog last shown. */
	public static String dialogText() {
		// Drains the looper first, because the dialog is posted in response to the send result.
		SmsHost.idle();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	public static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SmsHost.idle();
	}

	/** First column of the first row the query finds. */
	public static String value(String sql) {
		// Returns null when the column holds SQL NULL, which the failed-send test relies on.
		Cursor c = new MyDB(RuntimeEnvironment.getApplication()).getDatabase().rawQuery(sql, null);
		c.moveToFirst();
		String value = c.getString(0);
		c.close();
		return value;
	}

	/** Picks the row on T1OperateActivity opened from the bottom menu, taps set; returns the SMS sent. */
	public static String armFromOperateScreen(ActivityController<D1Activity> screen, int row) {
		D1Activity d1 = screen.get();
		((BottomNavigationView) d1.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_set_mode);
		ShadowActivity.IntentForResult request = shadowOf(d1).getNextStartedActivityForResult();
		T1OperateActivity operate = Robolectric.buildActivity(T1OperateActivity.class, request.intent).setup().get();
		operate.findViewById(row).performClick();
		// The set button is taken as the last child of the container that holds the arm rows, so
		// this depends on that layout order.
		ViewGroup rows = (ViewGroup) operate.findViewById(R.id.arm_stay_layout).getParent();
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		// Delivering the result between pause and resume matches the platform order, where
		// onActivityResult comes before onResume.
		screen.pause();
		shadowOf(d1).receiveResult(request.intent, shadowOf(operate).getResultCode(), null);
		screen.resume();
		SmsHost.idle();
		return SmsHost.lastSent();
	}

	@Test
	public void armAwayStayAndDisarm() {
		ActivityController<D1Activity> screen = openD1();
		TabLayout tabs = screen.get().findViewById(R.id.my_tab);
		// Each case is {row, code, tab}. Away sends "1#" and selects tab 1, stay sends "2#" and
		// tab 0, and disarm sends "3#" and tab 2. defend_state ends up equal to the code.
		int[][] cases = {{R.id.arm_away_layout, 1, 1}, {R.id.arm_stay_layout, 2, 0}, {R.id.disarm_layout, 3, 2}};
		for (int[] c : cases) {
			assertEquals(c[1] + "#", armFromOperateScreen(screen, c[0]));
			assertEquals(PANEL, SmsHost.lastSentTo());
			// Only after this OK report does the state get stored and the tab change.
			SmsHost.sent(Activity.RESULT_OK);
			assertEquals(screen.get().getString(R.string.command_send), dialogText());
			assertEquals(String.valueOf(c[1]), value("SELECT defend_state FROM d1"));
			assertEquals(c[2], tabs.getSelectedTabPosition());
		}
	}

	@Test
	public void queryZoneCodesFromPartList() {
		D1Activity d1 = openD1().get();
		// Index i of the zone spinner yields codes[i].
		String[] codes = {"ZCODE01#", "ZCODE09#", "ZCODE31#", "ZCODE39#"};
		for (int i = 0; i < codes.length; i++) {
			PtrFrameLayout frame = d1.findViewById(R.id.fitting_list_ptr_layout);
			((PtrHandler) ReflectionHelpers.getField(frame, "mPtrHandler")).onRefreshBegin(frame);
			SmsHost.idle();
			((Spinner) ShadowDialog.getLatestDialog().findViewById(R.id.zone)).setSelection(i);
			// Two dialogs are confirmed in turn before the query SMS goes out.
			ok();
			ok();
			assertEquals(codes[i], SmsHost.lastSent());
			SmsHost.sent(Activity.RESULT_OK);
			assertEquals(d1.getString(R.string.command_send), dialogText());
		}
		// A reply from PANEL, parsed by SMSReceiverService, must leave exactly one entry in the
		// part list.
		SmsHost.receive(PANEL, "ZCODE\n31300A1B2C01\n32\n33\n34\n35\n36\n37\n38");
		ListView parts = d1.findViewById(R.id.fitting_list);
		assertEquals(1, parts.getAdapter().getCount());
	}

	@Test
	public void failedSendShowsFailureAndSavesNothing() {
		ActivityController<D1Activity> screen = openD1();
		assertEquals("1#", armFromOperateScreen(screen, R.id.arm_away_layout));
		// A failed send must show the failure dialog and leave defend_state NULL.
		SmsHost.sent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		assertEquals(screen.get().getString(R.string.t1_operation_failed), dialogText());
		assertEquals(null, value("SELECT defend_state FROM d1"));
	}
}
