/*
 * Exercises EnrollActivity, where part codes are typed or scanned and sent to the D1 panel by SMS,
 * using openD1 and the database and dialog helpers from D1JobsTest. Screens are reached the way
 * the user reaches them, from the device's bottom navigation or from the settings hub. Each test
 * then checks the sent text, the dialog after the send and the parts_info column. row lays the
 * list out before reading a child, type focuses a field so that a later focus change checks it,
 * and query selects a tab and taps the query button.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.app.Activity;
import android.telephony.SmsManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.client.android.CaptureActivity;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.SmsHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static norridex.lht201.csst.horn.alarm4home.activity.D1JobsTest.value;
import static norridex.lht201.csst.horn.alarm4home.activity.D1JobsTest.dialogText;
import static norridex.lht201.csst.horn.alarm4home.activity.D1JobsTest.ok;
import static norridex.lht201.csst.horn.alarm4home.activity.D1JobsTest.openD1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * EnrollActivity: parts typed or scanned are sent as RZCODE / APPSCODE and saved on success; the
 * query button asks for the page's codes; a mistyped code is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class EnrollJobsTest {

	/**
	 * Typed in lowercase below, yet found in this uppercase form in parts_info afterwards.
	 */
	private static final String ZONE = "LH031010000A1B2C3D4";
	/**
	 * Entered through the scanner screen in one test and typed into a zone row in another.
	 */
	private static final String SIREN = "LH795010000001A2B3C";

	private static EnrollActivity fromD1Navigation() {
		D1Activity d1 = openD1().get();
		((BottomNavigationView) d1.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_zone_add);
		// Selecting the add item starts EnrollActivity, which is built here from that started
		// intent.
		return Robolectric.buildActivity(EnrollActivity.class, shadowOf(d1).getNextStartedActivity()).setup().get();
	}

	private static View row(EnrollActivity enroll, int position) {
		SmsHost.idle();
		ListView list = enroll.findViewById(R.id.list);
		// Measuring and laying the list out at 480 by 1600 makes it create the row views that
		// getChildAt returns.
		list.measure(0, 0);
		list.layout(0, 0, 480, 1600);
		return list.getChildAt(position);
	}

	/** Types the code in the row's field; tapping elsewhere then checks it. */
	private static void type(EnrollActivity enroll, int position, String code) {
		EditText field = row(enroll, position).findViewById(R.id.code);
		field.requestFocus();
		field.setText(code);
	}

	private static String query(EnrollActivity enroll, int tab) {
		((TabLayout) enroll.findViewById(R.id.my_tab)).getTabAt(tab).select();
		enroll.findViewById(R.id.bottom_right).performClick();
		return SmsHost.lastSent();
	}

	@Test
	public void typedZonePartIsSentAndSavedAndPagesAreQueried() {
		EnrollActivity enroll = fromD1Navigation();
		type(enroll, 0, ZONE.toLowerCase());
		enroll.findViewById(R.id.bottom_left).performClick();
		ok();
		assertEquals("RZCODE\nZ0111B2C3D401", SmsHost.lastSent());
		// Only once the send is reported as done does the dialog show command_send and the part
		// reach parts_info.
		SmsHost.sent(Activity.RESULT_OK);
		assertEquals(enroll.getString(R.string.command_send), dialogText());
		assertTrue(value("SELECT parts_info FROM d1").contains(ZONE));
		// Each tab asks for its own page: tabs 0 and 3 send ZCODE with different numbers, tab 4
		// KCODE and tab 5 SCODE.
		assertEquals("ZCODE01#", query(enroll, 0));
		assertEquals("ZCODE39#", query(enroll, 3));
		assertEquals("KCODE01#", query(enroll, 4));
		assertEquals("SCODE#", query(enroll, 5));
	}

	@Test
	public void scannedSirenFromSettingsIsSentAsAppscode() {
		D1Activity d1 = openD1().get();
		// The overflow item opens the settings hub for a result.
		d1.onOptionsItemSelected(new RoboMenuItem(R.id.action_more));
		SetActivity set = Robolectric.buildActivity(SetActivity.class, shadowOf(d1).getNextStartedActivityForResult().intent).setup().get();
		((ViewGroup) set.findViewById(R.id.device_name).getParent().getParent()).getChildAt(1).performClick();
		EnrollActivity enroll = Robolectric.buildActivity(EnrollActivity.class, shadowOf(set).getNextStartedActivity()).setup().get();
		((TabLayout) enroll.findViewById(R.id.my_tab)).getTabAt(5).select();
		// On tab 5 the row's scan button starts CaptureActivity for a result.
		row(enroll, 0).findViewById(R.id.scan).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(enroll).getNextStartedActivityForResult();
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		((EditText) capture.findViewById(android.R.id.edit)).setText(SIREN);
		capture.findViewById(android.R.id.button1).performClick();
		shadowOf(enroll).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
		enroll.findViewById(R.id.bottom_left).performClick();
		ok();
		assertEquals("APPSCODE\n001A2B3C\n00000000", SmsHost.lastSent());
		// The send fails and Set is tapped again: the empty slot is still sent empty, and no part
		// is stored for it.
		SmsHost.sent(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		enroll.findViewById(R.id.bottom_left).performClick();
		ok();
		assertEquals("APPSCODE\n001A2B3C\n00000000", SmsHost.lastSent());
		SmsHost.sent(Activity.RESULT_OK);
		assertTrue(value("SELECT parts_info FROM d1").contains(SIREN));
		assertFalse(value("SELECT parts_info FROM d1").contains("0000000000"));
	}

	@Test
	public void mistypedCodesAreRefused() {
		EnrollActivity enroll = fromD1Navigation();
		// Too short a code; typing into row 1 next moves focus off row 0, and that raises the
		// code-fail toast.
		type(enroll, 0, "LH0310");
		type(enroll, 1, SIREN);
		assertEquals(enroll.getString(R.string.main_device_code_fail), ShadowToast.getTextOfLatestToast());
		// Focusing row 0 again leaves row 1, and its siren code is refused on this page with the
		// Set_Add_Fail dialog.
		row(enroll, 0).findViewById(R.id.code).requestFocus();
		assertEquals(enroll.getString(R.string.Set_Add_Fail), dialogText());
		enroll.findViewById(R.id.bottom_left).performClick();
		ok();
		// Nothing was sent in this test, so lastSent stays null.
		assertEquals(null, SmsHost.lastSent());
	}
}
