/*
 * Drives each entry of the D1 settings hub (SetActivity) through Robolectric and checks three
 * results for every command: the SMS text sent to the panel, the dialog shown once the send
 * reports success, and the value written to the d1 table. setUp stores one device and loads it, so
 * every screen opened from the hub works on device_id 1. open taps a hub entry by its visible text
 * and builds whichever screen the started intent names. click and row call SmsHost.idle before
 * anything is read, and sentOk reports a successful send and closes its dialog. Query replies are
 * fed in with SmsHost.receive from PANEL, and the screen fields are checked to be refreshed.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.SmsHost;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.db.MyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The D1 settings hub: each entry of SetActivity opened as the user does, its command sent by SMS,
 * the send status delivered, and the dialog, the screen and the d1 row checked.
 */
@RunWith(RobolectricTestRunner.class)
public class D1SettingsTest {

	/**
	 * setUp stores this as the device's phone, and every SmsHost.receive below uses it as the
	 * sender.
	 */
	private static final String PANEL = "5550100";

	/**
	 * Kept so that renameIsStoredAndShownOnTheHub can pause and resume the hub and see the new
	 * name there.
	 */
	private ActivityController<SetActivity> hubController;
	private SetActivity hub;

	@Before
	public void setUp() {
		D1 device = new D1();
		device.setName("Home");
		device.setPhone(PANEL);
		// The d1 table starts each test without rows, so this first device is read back as id 1 by
		// getDevice(1) and by stored().
		D1Manage manage = new D1Manage(RuntimeEnvironment.getApplication());
		manage.addDevice(device);
		manage.getDevice(1); // as D1Activity does for the "id" extra
		// The hub gets a bare intent with no extras and works on the device loaded just above.
		hubController = Robolectric.buildActivity(SetActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SetActivity.class)).setup();
		hub = hubController.get();
	}

	/** Taps the hub entry showing this text and starts the screen it asks for. */
	@SuppressWarnings("unchecked")
	private <T extends Activity> T open(int entryText) throws Exception {
		tap(hub, hub.getString(entryText));
		Intent next = shadowOf(hub).getNextStartedActivity();
		// The class is resolved from the started intent's component name, so the screen type comes
		// from the hub's own intent; because the cast is unchecked, a wrong T fails with
		// ClassCastException where the result is assigned.
		return (T) Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
	}

	/** performClick on the view carrying the onClick of the view showing this text. */
	private static void tap(Activity activity, String text) {
		ArrayList<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT also returns views whose text only contains the search string,
		// ignoring case, so the loop keeps only an exact match.
		activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (text.contentEquals(((TextView) view).getText())) {
				(view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
				return;
			}
		}
		// Putting the searched text in the message names the missing entry in the report.
		throw new AssertionError("no entry " + text);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Every click is followed by SmsHost.idle before the caller asserts anything.
		SmsHost.idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The radio reports the send as done; the screen shows "Command sent". */
	private static void sentOk() {
		SmsHost.sent(Activity.RESULT_OK);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Command sent", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		// Dismissing the dialog readies the screen for the next tap, which the loops in
		// sirenAndRelaySwitch and listenInAndTwoWayTalk rely on.
		dialog.dismiss();
	}

	/** The d1 row's column, read without touching D1Manage.DEVICE, which the open screens hold. */
	private static String stored(String column) {
		Cursor row = new MyDB(RuntimeEnvironment.getApplication()).getDatabase()
				.query("d1", new String[]{column}, "device_id=1", null, null, null, null);
		// moveToFirst is not checked: with no device_id=1 row, getString throws, so every caller
		// depends on the device from setUp.
		row.moveToFirst();
		return row.getString(0);
	}

	private static View row(ListView list, int position) {
		SmsHost.idle();
		// getChildAt counts visible children, so the index equals the adapter position only while
		// the first row is at the top of the list.
		return list.getChildAt(position);
	}

	@Test
	public void renameIsStoredAndShownOnTheHub() throws Exception {
		// Kept by reference, so assertSame below proves the rename sent no SMS at all.
		String before = SmsHost.lastSent();
		SetNameActivity screen = open(R.string.d1_device_name);
		((EditText) screen.findViewById(R.id.name)).setText(" Garage ");
		click(screen, R.id.bottom);

		assertTrue(screen.isFinishing());
		assertSame(before, SmsHost.lastSent());
		assertEquals("Garage", stored("name"));
		// Pausing and resuming the hub makes it show the stored name without reopening it.
		hubController.pause().resume();
		assertEquals("Garage", text(hub, R.id.device_name));
	}

	@Test
	public void zoneAndRfidNamesAreSentSavedQueriedAndRefreshed() throws Exception {
		SetZonenameAndRFIDActivity zones = open(R.string.d1_set_zone_name);
		ListView list = zones.findViewById(R.id.list);
		assertEquals(10, list.getAdapter().getCount());
		((EditText) row(list, 1).findViewById(R.id.value0)).setText("Door");
		row(list, 1).findViewById(R.id.save).performClick();
		// Slots are numbered from one in the message: list position 1 is sent as "02", and the
		// query on position 2 below asks for "ZN03#".
		assertEquals("APPZNAME\n02[Door]", SmsHost.lastSent());
		sentOk();
		// The whole column is stored as a JSON array of all ten names, with untouched slots as
		// empty strings.
		assertEquals("[\"\",\"Door\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\"]", stored("zone_name"));

		row(list, 2).findViewById(R.id.query).performClick();
		assertEquals("ZN03#", SmsHost.lastSent());
		// The reply names slot 03, so its text lands in list position 2.
		SmsHost.receive(PANEL, "ZNAME\n03[Hall]");
		assertEquals("Hall", ((EditText) row(list, 2).findViewById(R.id.value0)).getText().toString());
		// A row reused for another position leaves the text of the one it showed alone.
		list.getAdapter().getView(2, row(list, 1), list);
		assertEquals("Door", list.getAdapter().getItem(1));

		SetZonenameAndRFIDActivity rfid = open(R.string.d1_set_rfid_name);
		ListView tags = rfid.findViewById(R.id.list);
		// The RFID variant of the same screen has five slots, so position 0 is sent as "01" and
		// position 4 is queried as "RN05#".
		assertEquals(5, tags.getAdapter().getCount());
		((EditText) row(tags, 0).findViewById(R.id.value0)).setText("Tag");
		row(tags, 0).findViewById(R.id.save).performClick();
		assertEquals("APPRNAME\n01[Tag]", SmsHost.lastSent());
		sentOk();
		assertEquals("[\"Tag\",\"\",\"\",\"\",\"\"]", stored("rfid_name"));
		row(tags, 4).findViewById(R.id.query).performClick();
		assertEquals("RN05#", SmsHost.lastSent());
	}

	@Test
	public void delaysAreCheckedSentSavedAndRefreshed() throws Exception {
		String before = SmsHost.lastSent();
		SetDelayActivity screen = open(R.string.d1_set_time_delay);
		EditText entry = screen.findViewById(R.id.entry_delay);
		EditText exit = screen.findViewById(R.id.exit_delay);
		EditText siren = screen.findViewById(R.id.siren_time);
		// The defaults before any change are 20, 20 and 3.
		assertEquals("20 20 3", entry.getText() + " " + exit.getText() + " " + siren.getText());

		// Each of the three bad inputs below puts an error on its own field and sends nothing,
		// which assertSame confirms by reference.
		exit.setText("");
		click(screen, R.id.bottom_left);
		assertEquals("This field is required", exit.getError().toString());
		// 301 is one over the entry limit of 300, and the siren value 31 below is one over its
		// limit of 30.
		entry.setText("301");
		exit.setText("60");
		click(screen, R.id.bottom_left);
		assertEquals("The maximum is 300", entry.getError().toString());
		entry.setText("30");
		siren.setText("31");
		click(screen, R.id.bottom_left);
		assertEquals("The maximum is 30", siren.getError().toString());
		assertSame(before, SmsHost.lastSent());

		siren.setText("5");
		click(screen, R.id.bottom_left);
		// The values go in the order entry, exit, siren, each on its own line, and are stored as
		// "30,60,5" in the same order.
		assertEquals("APPTIME#\n31030\n30060\n2905", SmsHost.lastSent());
		sentOk();
		assertEquals("30,60,5", stored("delay_time"));

		click(screen, R.id.bottom_right);
		assertEquals("TIME", SmsHost.lastSent());
		// The reply's three labelled lines refresh the fields in the order entry, exit, siren: 10,
		// 15 and 4.
		SmsHost.receive(PANEL, "TIME\nCominDelay:10\nOutDelay:15\nTrumpTime:4");
		assertEquals("10 15 4", entry.getText() + " " + exit.getText() + " " + siren.getText());
	}

	@Test
	public void panelIdIsPaddedSentSavedAndRefreshed() throws Exception {
		String before = SmsHost.lastSent();
		SetPanelActivity screen = open(R.string.d1_set_panel_id);
		EditText id = screen.findViewById(R.id.value0);
		// The panel id stored before any change.
		assertEquals("1234", id.getText().toString());
		// Eleven digits exceed Integer.MAX_VALUE (2147483647), so the value cannot be read as an
		// int and the whole-number error shows.
		id.setText("99999999999");
		click(screen, R.id.bottom_left);
		assertEquals("Enter a whole number", id.getError().toString());
		assertSame(before, SmsHost.lastSent());
		// "12" is left-padded to four digits: "0012" is sent just before "#", stored, and written
		// back into the field.
		id.setText("12");
		click(screen, R.id.bottom_left);
		assertEquals("200012#", SmsHost.lastSent());
		sentOk();
		assertEquals("0012", stored("panel_id"));
		assertEquals("0012", id.getText().toString());

		click(screen, R.id.bottom_right);
		assertEquals("UserNo#", SmsHost.lastSent());
		// The second line of the reply replaces the field.
		SmsHost.receive(PANEL, "UserNo\n4321");
		assertEquals("4321", id.getText().toString());
	}

	@Test
	public void dateAndTimePickedAreSentSavedAndRefreshed() throws Exception {
		String before = SmsHost.lastSent();
		SetDateActivity screen = open(R.string.d1_set_date);
		// Tapping Set before any date is picked only shows the d1_date_pick message and sends
		// nothing.
		click(screen, R.id.bottom_left);
		assertEquals(screen.getString(R.string.d1_date_pick), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(android.R.id.message)).getText().toString());
		assertSame(before, SmsHost.lastSent());
		tap(screen, screen.getString(R.string.d1_date_date));
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months start at 0, so 4 is May, and the field below shows "06-05-2024"
		// with the day first.
		date.updateDate(2024, 4, 6);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tap(screen, screen.getString(R.string.d1_date_time));
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(13, 45);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SmsHost.idle();
		assertEquals("06-05-2024 13:45", text(screen, R.id.value0) + " " + text(screen, R.id.value1));

		click(screen, R.id.bottom_left);
		assertEquals("APPDATE\n3224\n330506\n34134500", SmsHost.lastSent());
		sentOk();
		// The store keeps year-month-day order, while the screen shows day-month-year.
		assertEquals("2024-05-06 13:45", stored("device_date"));

		click(screen, R.id.bottom_right);
		assertEquals("DATE", SmsHost.lastSent());
		// A reply in year-month-day order is shown back as day-month-year: "08-07-2024 09:10".
		SmsHost.receive(PANEL, "DATE\n2024-07-08 09:10");
		assertEquals("08-07-2024 09:10", text(screen, R.id.value0) + " " + text(screen, R.id.value1));
	}

	@Test
	public void smsAndPhoneNumbersAreSentSavedQueriedAndRefreshed() throws Exception {
		SetSmsActivity sms = open(R.string.d1_set_sms);
		ListView list = sms.findViewById(R.id.list);
		assertEquals(6, list.getAdapter().getCount());
		((EditText) row(list, 0).findViewById(R.id.code)).setText("5550001");
		click(sms, R.id.bottom_left);
		// All six slots are sent every time, numbered from 1, with empty ones as "[]" and each
		// line ending in "\n".
		assertEquals("APPSMS\n1[5550001]\n2[]\n3[]\n4[]\n5[]\n6[]\n", SmsHost.lastSent());
		sentOk();
		assertEquals("[\"5550001\",\"\",\"\",\"\",\"\",\"\"]", stored("sms"));
		click(sms, R.id.bottom_right);
		assertEquals("SMS", SmsHost.lastSent());
		// The reply empties slot 1, so the number typed there becomes "".
		SmsHost.receive(PANEL, "SMS\n1[]\n2[5550003]\n3[]\n4[]\n5[]");
		assertEquals("", ((EditText) row(list, 0).findViewById(R.id.code)).getText().toString());
		// Binding the first row's view to position 1 must not copy position 1's number into item
		// 0.
		list.getAdapter().getView(1, row(list, 0), list);
		assertEquals("", list.getAdapter().getItem(0));

		// The same activity opened from the phone entry sends APPTEL, queries TEL and stores to
		// phone_no.
		SetSmsActivity phone = open(R.string.d1_set_phone_no);
		ListView phones = phone.findViewById(R.id.list);
		((EditText) row(phones, 1).findViewById(R.id.code)).setText("5550002");
		click(phone, R.id.bottom_left);
		assertEquals("APPTEL\n1[]\n2[5550002]\n3[]\n4[]\n5[]\n6[]\n", SmsHost.lastSent());
		sentOk();
		assertEquals("[\"\",\"5550002\",\"\",\"\",\"\",\"\"]", stored("phone_no"));
		click(phone, R.id.bottom_right);
		assertEquals("TEL", SmsHost.lastSent());
		// Slot 2 of the reply lands in list position 1.
		SmsHost.receive(PANEL, "TEL\n1[111]\n2[222]\n3[]\n4[]\n5[]");
		assertEquals("222", ((EditText) row(phones, 1).findViewById(R.id.code)).getText().toString());
	}

	@Test
	public void userCodeIsSentSavedShownAndRefreshed() throws Exception {
		SetUserCodeActivity screen = open(R.string.d1_user_code);
		EditText code = screen.findViewById(R.id.value0);
		// The user code stored before any change.
		assertEquals("0808", code.getText().toString());
		// The same int limit as the panel id applies, and 42 is padded to "0042" the same way.
		code.setText("99999999999");
		click(screen, R.id.bottom_left);
		assertEquals("Enter a whole number", code.getError().toString());
		code.setText("42");
		click(screen, R.id.bottom_left);
		assertEquals("210042#", SmsHost.lastSent());
		sentOk();
		assertEquals("0042", stored("user_code"));
		assertEquals("0042", code.getText().toString());

		click(screen, R.id.bottom_right);
		assertEquals("UserPass#", SmsHost.lastSent());
		SmsHost.receive(PANEL, "UserPass\n1111");
		assertEquals("1111", code.getText().toString());
	}

	@Test
	public void systemStatusIsQueriedAndShown() throws Exception {
		SetSystemStatusActivity screen = open(R.string.d1_set_system_status);
		tap(screen, screen.getString(R.string.button_query));
		assertEquals("SS", SmsHost.lastSent());
		sentOk();
		SmsHost.receive(PANEL, "SS\nArmed\nAC OK");
		// Each reply line after the first is shown followed by a newline.
		assertEquals("Armed\nAC OK\n", text(screen, R.id.value0));
	}

	@Test
	public void eventLogPageIsQueriedAndStoredEventShown() throws Exception {
		SetEventLogActivity screen = open(R.string.d1_set_event);
		((AppCompatSpinner) screen.findViewById(R.id.value0)).setSelection(2);
		tap(screen, screen.getString(R.string.button_query));
		assertEquals("EC 025", SmsHost.lastSent());
		sentOk();

		SmsHost.receive(PANEL, "EC\n30A66DA301");
		ListView list = screen.findViewById(R.id.list);
		// The one event in this reply gives one list entry; clicking it opens a dialog whose
		// RecyclerView shows its time, zone and event type.
		assertEquals(1, list.getAdapter().getCount());
		list.performItemClick(row(list, 0), 0, 0);
		SmsHost.idle();
		RecyclerView events = ShadowDialog.getLatestDialog().findViewById(R.id.list);
		View line = events.getChildAt(0);
		assertEquals("24-5-6 13:45", text(line, R.id.time));
		assertEquals("Zone:3", text(line, R.id.type));
		assertEquals("Event type 01", text(line, R.id.action));
	}

	@Test
	public void sirenAndRelaySwitch() throws Exception {
		// i/2 picks siren (i 0 and 1) or relay (i 2 and 3), and i%2 picks On or Off, so siren On
		// sends "6#" and relay Off sends "9#".
		String[] expected = {"6#", "7#", "8#", "9#"};
		int[] entries = {R.string.d1_set_siren, R.string.d1_set_relay};
		for (int i = 0; i < 4; i++) {
			// A new screen is opened for every i, so each tap starts fresh.
			SetSirenAndRelayActivity screen = open(entries[i / 2]);
			tap(screen, screen.getString(i % 2 == 0 ? R.string.button_on : R.string.button_off));
			assertEquals(expected[i], SmsHost.lastSent());
			sentOk();
		}
	}

	@Test
	public void listenInAndTwoWayTalk() throws Exception {
		int[] entries = {R.string.d1_set_listen_in, R.string.d1_set_2_way};
		for (int i = 0; i < 2; i++) {
			Set2WayAndListenActivity screen = open(entries[i]);
			// One activity serves both entries and shows the entry text as its title; listen-in
			// sends "4#", two-way "5#".
			assertEquals(screen.getString(entries[i]), text(screen, R.id.title_string));
			screen.findViewById(R.id.button).performClick();
			assertEquals(i == 0 ? "4#" : "5#", SmsHost.lastSent());
			sentOk();
		}
	}

	@Test
	public void deleteRemovesTheRowAndClosesTheDevice() throws Exception {
		// The delete starts from the device screen so that the hub's result can be handed back to
		// it.
		ActivityController<D1Activity> d1 = Robolectric.buildActivity(D1Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), D1Activity.class).putExtra("id", 1)).setup();
		shadowOf(d1.get()).clickMenuItem(R.id.action_more);
		// This intent is reused by receiveResult below to deliver the hub's result.
		Intent toHub = shadowOf(d1.get()).getNextStartedActivity();
		SetActivity hub = Robolectric.buildActivity(SetActivity.class, toHub).setup().get();

		tap(hub, hub.getString(R.string.d1_delete_device));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		SmsHost.idle();

		assertTrue(hub.isFinishing());
		// The hub finishes with D1Activity.DELETE as its result code after removing the d1 row.
		assertEquals(D1Activity.DELETE, shadowOf(hub).getResultCode());
		assertEquals(0, new MyDB(hub).getDatabase().query("d1", null, null, null, null, null, null).getCount());
		// Handing that result to the device screen must finish it as well.
		shadowOf(d1.get()).receiveResult(toHub, D1Activity.DELETE, null);
		assertTrue(d1.get().isFinishing());

		// Opened again for the deleted id, the device screen closes at once.
		ActivityController<D1Activity> gone = Robolectric.buildActivity(D1Activity.class,
				new Intent(RuntimeEnvironment.getApplication(), D1Activity.class).putExtra("id", 1)).create();
		// Only create is run, and the screen is already finishing right after it; destroy then
		// releases it.
		assertTrue(gone.get().isFinishing());
		gone.destroy();
	}
}
