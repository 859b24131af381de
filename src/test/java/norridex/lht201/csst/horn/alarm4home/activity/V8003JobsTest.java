/*
 * Drives the 8003 panel's screens end to end: adding from the main list, editing and deleting
 * through the settings screen, sending arm, disarm and button commands by SMS, and applying the
 * panel's replies. storeOne puts one 8003 in the database before each test, so it has device_id 1
 * and a card on the main list. The main screen, dialog handling and SQL queries come from
 * MainListTest, and row joins the v8003 columns with '|' so one comparison checks them all.
 * Results of screens started for a result are handed back with receiveResult.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.MainActivity;
import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.SmsHost;
import norridex.lht201.csst.horn.alarm4home.bean.V8003;
import norridex.lht201.csst.horn.alarm4home.control.V8003Manage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static norridex.lht201.csst.horn.alarm4home.MainListTest.byText;
import static norridex.lht201.csst.horn.alarm4home.MainListTest.main;
import static norridex.lht201.csst.horn.alarm4home.MainListTest.ok;
import static norridex.lht201.csst.horn.alarm4home.MainListTest.query;
import static norridex.lht201.csst.horn.alarm4home.MainListTest.warning;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 8003 panel: add, edit, delete, commands and the panel's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class V8003JobsTest {

	/**
	 * The stored phone; replyFromThePanelUpdatesDefendState sends from it with "+1" in front.
	 */
	private static final String PHONE = "5550401";

	/** One stored 8003: code 4321, button 1 = system status (8), button 2 = PGM on (9). */
	@Before
	public void storeOne() {
		V8003 v = new V8003();
		v.setName("Shop");
		v.setPhone(PHONE);
		v.setUserCode("4321");
		v.setButton1(8);
		v.setButton2(9);
		new V8003Manage(RuntimeEnvironment.getApplication()).addDevice(v);
	}

	private static String row() {
		// Column order is name, phone, code, button1, button2, defend_state, e.g.
		// "Shop|5550401|4321|8|9|0".
		return query("SELECT name||'|'||phone||'|'||user_code||'|'||button1||'|'||button2||'|'||defend_state FROM v8003 WHERE device_id=1");
	}

	/** Taps the first 8003 card. */
	private static V8003Activity open(MainActivity main) {
		RecyclerView list = main.findViewById(R.id.main_device_list);
		// Taps the card at the last adapter position, which getChildAt finds only while every card
		// is laid out.
		list.getChildAt(list.getAdapter().getItemCount() - 1).performClick();
		return Robolectric.buildActivity(V8003Activity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static V8003AddAndSetActivity settings(V8003Activity v8003) {
		shadowOf(v8003).clickMenuItem(R.id.action_more);
		ShadowActivity.IntentForResult asked = shadowOf(v8003).getNextStartedActivityForResult();
		// Mode 1 is the edit variant of the add screen.
		assertEquals(1, asked.intent.getIntExtra("mode", 0));
		return Robolectric.buildActivity(V8003AddAndSetActivity.class, asked.intent).setup().get();
	}

	private static V8003AddAndSetActivity addScreen(MainActivity main) {
		// The add button shows the device choices, and the 8003 entry starts the add screen.
		byText(main.getWindow().getDecorView(), R.string.button_add).performClick();
		byText(main.getWindow().getDecorView(), R.string.main_add_8003).performClick();
		return Robolectric.buildActivity(V8003AddAndSetActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
	}

	private static void fill(Activity screen, String name, String phone, String code) {
		((EditText) screen.findViewById(R.id.name)).setText(name);
		((EditText) screen.findViewById(R.id.phone)).setText(phone);
		((EditText) screen.findViewById(R.id.user_code)).setText(code);
	}

	/** Picks a button action on GetSelectActivity, as the row with the label opens it. */
	private static void choose(Activity screen, int label, int row) {
		((View) screen.findViewById(label).getParent()).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
		GetSelectActivity select = Robolectric.buildActivity(GetSelectActivity.class, asked.intent).setup().get();
		((ListView) select.findViewById(R.id.select_list)).getChildAt(row).findViewById(R.id.all).performClick();
		select.findViewById(R.id.bottom).performClick();
		assertTrue(select.isFinishing());
		// The picker's result goes back to the waiting screen.
		shadowOf(screen).receiveResult(asked.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	@Test
	public void add8003WithButtonActions() {
		ActivityController<MainActivity> controller = main();
		V8003AddAndSetActivity add = addScreen(controller.get());
		fill(add, "Barn", "5550402", "1111");
		// Picker rows 2 and 3 are stored as button1 2 and button2 3, and row 3 is shown as
		// v8003_button_action_wired_siren_off.
		choose(add, R.id.action_string_1, 2);
		choose(add, R.id.action_string_2, 3);
		assertEquals(add.getString(R.string.v8003_button_action_wired_siren_off),
				((TextView) add.findViewById(R.id.action_string_2)).getText().toString());
		add.findViewById(R.id.bottom).performClick();
		ok();
		assertTrue(add.isFinishing());
		assertEquals("Barn|5550402|1111|2|3|1",
				query("SELECT name||'|'||phone||'|'||user_code||'|'||button1||'|'||button2||'|'||user_id FROM v8003 WHERE device_id=2"));
		// Pausing and resuming the main screen refreshes its list, where the new card is the
		// second child.
		controller.pause().resume();
		SmsHost.idle();
		RecyclerView list = controller.get().findViewById(R.id.main_device_list);
		assertEquals("Barn", ((TextView) list.getChildAt(1).findViewById(R.id.main_card_device_name)).getText().toString());
	}

	/** Saving the settings screen without touching the code keeps it for the next command. */
	@Test
	public void editSavesAndKeepsUserCode() {
		V8003Activity v8003 = open(main().get());
		V8003AddAndSetActivity set = settings(v8003);
		assertEquals("Shop", ((EditText) set.findViewById(R.id.name)).getText().toString());
		((EditText) set.findViewById(R.id.name)).setText("Shed");
		set.findViewById(R.id.bottom_left).performClick();
		assertTrue(set.isFinishing());
		// Only the name changed: code 4321, buttons 8 and 9 and defend_state 0 are kept.
		assertEquals("Shed|" + PHONE + "|4321|8|9|0", row());
		v8003.findViewById(R.id.arm_away_layout).performClick();
		byText(v8003.getWindow().getDecorView(), R.string.button_set).performClick();
		// The next command still carries the kept code 4321.
		assertEquals("PASSWORD4321 ARM AWAY", SmsHost.lastSent());
	}

	/** After a confirmed delete the row and the screen are gone, and the phone can be added again. */
	@Test
	public void deleteAfterConfirmFreesThePhone() {
		ActivityController<MainActivity> controller = main();
		V8003AddAndSetActivity add = addScreen(controller.get());
		fill(add, "Shop", PHONE, "4321");
		add.findViewById(R.id.bottom).performClick();
		// The phone of storeOne's device is refused with add_phone_repeat, and the add screen
		// stays open.
		assertEquals(add.getString(R.string.add_phone_repeat), warning());

		V8003Activity v8003 = open(controller.get());
		shadowOf(v8003).clickMenuItem(R.id.action_more);
		ShadowActivity.IntentForResult asked = shadowOf(v8003).getNextStartedActivityForResult();
		V8003AddAndSetActivity set = Robolectric.buildActivity(V8003AddAndSetActivity.class, asked.intent).setup().get();
		// bottom_right only asks first: until ok() confirms, the row is still there.
		set.findViewById(R.id.bottom_right).performClick();
		assertEquals("1", query("SELECT count(*) FROM v8003"));
		ok();
		assertTrue(set.isFinishing());
		// Handing the settings result back finishes the device screen.
		shadowOf(v8003).receiveResult(asked.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());
		assertTrue(v8003.isFinishing());
		assertEquals("0", query("SELECT count(*) FROM v8003"));
		assertNull(new V8003Manage(RuntimeEnvironment.getApplication()).getDevice(1));

		// The add screen, still open, can now save the same phone.
		add.findViewById(R.id.bottom).performClick();
		ok();
		assertTrue(add.isFinishing());
		assertEquals("1", query("SELECT count(*) FROM v8003"));
	}

	/** Each row's command text; a sent command stores the state (buttons keep it), a failed one does not. */
	@Test
	public void commandsSendTextAndSaveStateOnSuccess() {
		V8003Activity v8003 = open(main().get());
		View set = byText(v8003.getWindow().getDecorView(), R.string.button_set);
		// Each row holds the layout to tap, the expected text and defend_state after success: stay
		// 0, away 1, disarm 2, while the button rows keep the state before them, so button1 after
		// arm away stays 1.
		Object[][] rows = {
				{R.id.arm_stay_layout, "PASSWORD4321 ARM STAY", "0"},
				{R.id.arm_away_layout, "PASSWORD4321 ARM AWAY", "1"},
				{R.id.button1_layout, "PW4321 SYSTEM STATUS", "1"},
				{R.id.disarm_layout, "PASSWORD4321 DISARM", "2"},
				{R.id.button2_layout, "PW4321 PGM ON", "2"}};
		for (Object[] r : rows) {
			v8003.findViewById((Integer) r[0]).performClick();
			set.performClick();
			assertEquals(r[1], SmsHost.lastSent());
			// Every command goes to the stored phone.
			assertEquals(PHONE, SmsHost.lastSentTo());
			SmsHost.sent(Activity.RESULT_OK);
			assertEquals("Shop|" + PHONE + "|4321|8|9|" + r[2], row());
		}
		v8003.findViewById(R.id.arm_away_layout).performClick();
		set.performClick();
		// A failed send shows t1_operation_failed and leaves defend_state at 2 from the last
		// disarm.
		SmsHost.sent(SmsManager.RESULT_ERROR_NO_SERVICE);
		assertEquals(v8003.getString(R.string.t1_operation_failed), warning());
		assertEquals("Shop|" + PHONE + "|4321|8|9|2", row());
	}

	@Test
	public void replyFromThePanelUpdatesDefendState() {
		// The sender has "+1" before the stored phone, and the reply still updates the stored
		// device: ARM AWAY gives 1, DISARM 2, ARM STAY 0.
		SmsHost.receive("+1" + PHONE, "ID:8003\nPROG:ARM AWAY\nACT:OK");
		assertEquals("1", query("SELECT defend_state FROM v8003"));
		SmsHost.receive("+1" + PHONE, "ID:8003\nPROG:DISARM\nACT:OK");
		assertEquals("2", query("SELECT defend_state FROM v8003"));
		SmsHost.receive("+1" + PHONE, "ID:8003\nPROG:ARM STAY\nACT:OK");
		assertEquals("0", query("SELECT defend_state FROM v8003"));
	}
}
