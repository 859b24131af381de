/*
 * Feeds panel replies through SmsHost.receive and checks them in the d1 table and on screens that
 * are already open, using helpers from D1JobsTest (openD1, PANEL, value, armFromOperateScreen).
 * Each REPLIES row gives a reply text, a column or subquery to read from d1, and the value
 * expected there. The first test opens D1, Enroll, system-status and delay screens before any
 * reply, so they must update live. The second test adds further panels with their own numbers and
 * checks that each reply lands in the row whose phone matches the sender, while the Home screen
 * keeps sending to PANEL.
 */
package norridex.lht201.csst.horn.alarm4home.service;

import android.support.design.widget.TabLayout;
import android.widget.ListView;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.SmsHost;
import norridex.lht201.csst.horn.alarm4home.activity.D1Activity;
import norridex.lht201.csst.horn.alarm4home.activity.EnrollActivity;
import norridex.lht201.csst.horn.alarm4home.activity.SetDelayActivity;
import norridex.lht201.csst.horn.alarm4home.activity.SetSystemStatusActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.db.MyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static norridex.lht201.csst.horn.alarm4home.activity.D1JobsTest.PANEL;
import static norridex.lht201.csst.horn.alarm4home.activity.D1JobsTest.armFromOperateScreen;
import static norridex.lht201.csst.horn.alarm4home.activity.D1JobsTest.openD1;
import static norridex.lht201.csst.horn.alarm4home.activity.D1JobsTest.value;
import static org.junit.Assert.assertEquals;

/**
 * Each kind of panel reply, arriving as SMS_RECEIVED from the panel's number, updates its row and
 * the open screens; a reply from another number changes nothing, and one from another panel leaves
 * the open screen on its own panel.
 */
@RunWith(RobolectricTestRunner.class)
public class SMSRepliesTest {

	/**
	 * Expected JSON for a zone part and a remote part; the parts_info expectations in REPLIES
	 * concatenate them.
	 */
	private static final String ZONE = "{\"devicePartId\":1,\"type\":49,\"barCode\":\"LH031010000000A1B2C\",\"dataState\":6}";
	private static final String REMOTE = "{\"devicePartId\":56,\"type\":145,\"barCode\":\"LH791010000000ABCDE\",\"dataState\":0}";
	/**
	 * Barcode that the SCODE row's expected parts_info carries and that the Enroll screen's list
	 * must show.
	 */
	private static final String SIREN = "LH7950100000A1B2C3D";

	/** Reply text, what to read from the d1 row after it, the value expected. */
	private static final String[][] REPLIES = {
			{"ZCODE\n01100A1B2C06\n02\n03\n04\n05\n06\n07\n08", "parts_info", "[" + ZONE + "]"},
			{"KCODE\n01500ABCDE00\n02\n03\n04\n05\n06\n07\n08", "parts_info", "[" + ZONE + "," + REMOTE + "]"},
			{"SCODE\nA1B2C3D\n0", "parts_info", "[" + ZONE + "," + REMOTE
					+ ",{\"devicePartId\":64,\"type\":149,\"barCode\":\"" + SIREN + "\",\"dataState\":0}]"},
			{"SS\nAC:Normal\nBattery:Low", "system_status", "AC:Normal\nBattery:Low\n"},
			{"UserPass\n1234", "user_code", "1234"},
			{"UserNo\n4321", "panel_id", "4321"},
			{"TEL\n1[5551111]\n2[5552222]\n3[]\n4[]\n5[]", "phone_no", "[\"5551111\",\"5552222\",\"\",\"\",\"\",null]"},
			{"SMS\n1[5553333]\n2[]\n3[]\n4[]\n5[]", "sms", "[\"5553333\",\"\",\"\",\"\",\"\",null]"},
			{"ZNAME\n03[Kitchen]", "zone_name", "[null,null,\"Kitchen\",null,null,null,null,null,null,null]"},
			{"RNAME\n02[Fob]", "rfid_name", "[null,\"Fob\",null,null,null]"},
			{"DATE\n2024-05-06 07:08", "device_date", "2024-05-06 07:08"},
			{"TIME\nCominDelay:30\nOutDelay:40\nTrumpTime:5", "delay_time", "30,40,5"},
			{"EC\n0102030405", "(SELECT context FROM d1_event)", "[\"0102030405\"]"},
			{"Home\nARM AWAY", "defend_state", "1"},
	};

	@Test
	public void eachReplyUpdatesItsRowAndTheOpenScreens() {
		// All four screens are opened before any reply arrives, so the later checks see updates
		// pushed to live screens.
		D1Activity d1 = openD1().get();
		EnrollActivity enroll = Robolectric.buildActivity(EnrollActivity.class).setup().get();
		((TabLayout) enroll.findViewById(R.id.my_tab)).getTabAt(5).select();
		SetSystemStatusActivity status = Robolectric.buildActivity(SetSystemStatusActivity.class).setup().get();
		SetDelayActivity delay = Robolectric.buildActivity(SetDelayActivity.class).setup().get();

		// A reply from a number no panel uses leaves panel_id at 1234 rather than 9999.
		SmsHost.receive("5559999", "UserNo\n9999");
		assertEquals("1234", value("SELECT panel_id FROM d1"));
		// Rows run in table order, and parts_info accumulates: each parts row expects every part
		// added by the rows above it. Slots are 1-based in the text: "ZNAME\n03[Kitchen]" fills
		// index 2 of a 10-slot array, and "RNAME\n02[Fob]" fills index 1 of 5.
		for (String[] reply : REPLIES) {
			SmsHost.receive(PANEL, reply[0]);
			// The reply text is the assertion message, so a failure names the row that went wrong.
			assertEquals(reply[0], reply[2], value("SELECT " + reply[1] + " FROM d1"));
		}
		// After the replies, the D1 screen is on tab 1 and its fitting list has one row.
		assertEquals(1, ((TabLayout) d1.findViewById(R.id.my_tab)).getSelectedTabPosition());
		assertEquals(1, ((ListView) d1.findViewById(R.id.fitting_list)).getAdapter().getCount());
		ListView sirens = enroll.findViewById(R.id.list);
		// A ListView creates no child views until it is measured and laid out, so getChildAt(0)
		// needs these two calls.
		sirens.measure(0, 0);
		sirens.layout(0, 0, 480, 800);
		assertEquals(SIREN, ((TextView) sirens.getChildAt(0).findViewById(R.id.code)).getText().toString());
		assertEquals("AC:Normal\nBattery:Low\n", ((TextView) status.findViewById(R.id.value0)).getText().toString());
		assertEquals("30", ((TextView) delay.findViewById(R.id.entry_delay)).getText().toString());
	}

	@Test
	public void replyFromAnotherPanelLeavesTheOpenScreenOnItsOwn() {
		ActivityController<D1Activity> home = openD1();
		D1 shop = new D1();
		shop.setName("Shop");
		shop.setPhone("5550999");
		new D1Manage(RuntimeEnvironment.getApplication()).addDevice(shop);
		// The reply comes from Shop's number, so only Shop's row changes; arming from the Home
		// screen afterwards must still produce "1#" sent to PANEL.
		SmsHost.receive("5550999", "RNAME\n02[Fob]");
		assertEquals("[null,\"Fob\",null,null,null]", value("SELECT rfid_name FROM d1 WHERE name='Shop'"));
		assertEquals("1#", armFromOperateScreen(home, R.id.arm_away_layout));
		assertEquals(PANEL, SmsHost.lastSentTo());

		// A third panel is added, Shop deleted and its number given to a fourth: the next reply is
		// the fourth's.
		D1 barn = new D1();
		barn.setName("Barn");
		barn.setPhone("5550777");
		new D1Manage(RuntimeEnvironment.getApplication()).addDevice(barn);
		new MyDB(RuntimeEnvironment.getApplication()).deleteData("d1", "name=?", new String[]{"Shop"});
		D1 gate = new D1();
		gate.setName("Gate");
		gate.setPhone("5550999");
		new D1Manage(RuntimeEnvironment.getApplication()).addDevice(gate);
		// Home's value is captured before the reply so it can be shown unchanged afterwards; Barn
		// sits between Home and Gate, so Gate is not the row just after Home.
		String homeNames = value("SELECT rfid_name FROM d1 WHERE name='Home'");
		// The number now belongs only to Gate, so the reply fills Gate's third slot and leaves
		// Home untouched.
		SmsHost.receive("5550999", "RNAME\n03[Door]");
		assertEquals("[null,null,\"Door\",null,null]", value("SELECT rfid_name FROM d1 WHERE name='Gate'"));
		assertEquals(homeNames, value("SELECT rfid_name FROM d1 WHERE name='Home'"));
	}
}
