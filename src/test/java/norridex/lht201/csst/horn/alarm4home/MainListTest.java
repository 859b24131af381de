/*
 * Robolectric tests of the device list. Devices are written straight into the database through
 * D1Manage and V8003Manage, or entered through the add forms. Each test then drives MainActivity
 * and the screens it opens, and checks started intents, card views, toasts, dialogs and stored
 * rows. The static helpers find views by their shown text, press a dialog's OK button and drain
 * the main looper, and read single values from the database via MyDB. A dialog that stays open
 * would leak into a later getLatestDialog check, so refuses resets ShadowDialog when it is done.
 */
package norridex.lht201.csst.horn.alarm4home;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.activity.AddActivity;
import norridex.lht201.csst.horn.alarm4home.activity.D1Activity;
import norridex.lht201.csst.horn.alarm4home.activity.IndexActivity;
import norridex.lht201.csst.horn.alarm4home.activity.V8003Activity;
import norridex.lht201.csst.horn.alarm4home.activity.V8003AddAndSetActivity;
import norridex.lht201.csst.horn.alarm4home.bean.V8003;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.V8003Manage;
import norridex.lht201.csst.horn.alarm4home.db.MyDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device list: start, the cards, reload, opening a device, leaving, and adding a D1.
 */
@RunWith(RobolectricTestRunner.class)
public class MainListTest {

	/** The view under root showing the string res (the layout's onClick buttons have no id). */
	public static View byText(View root, int res) {
		// Searches depth first, testing a view before its children, and returns the first match.
		// The text must equal the resolved string exactly, so a label with extra characters is not
		// found.
		if (root instanceof TextView && ((TextView) root).getText().toString().equals(root.getContext().getString(res))) {
			return root;
		}
		// The ViewGroup test sits in the loop condition, so a leaf that does not match falls
		// through to null.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = byText(((ViewGroup) root).getChildAt(i), res);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** MainActivity as IndexActivity opens it. */
	public static ActivityController<MainActivity> main() {
		// setup runs create, start and resume. Returning the controller lets a test pause and
		// resume the activity later.
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
	}

	/** Presses OK on the dialog on top. */
	public static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Drains the main looper so work posted by the click, such as saving or finishing, is done
		// before the caller asserts.
		SmsHost.idle();
	}

	public static String query(String sql) {
		// Returns the first column of the first row the statement yields.
		return DatabaseUtils.stringForQuery(new MyDB(RuntimeEnvironment.getApplication()).getDatabase(), sql, null);
	}

	public static String warning() {
		// Reads the message text of the newest dialog, as set for an AlertDialog.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void startListsDevicesOpensThemAndCloses() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// One V8003 object is added twice under different names, giving two v8003 rows, Shop and
		// then Shed. Home sits between them in insertion order but is still card 0, so D1 devices
		// are listed before V8003 devices.
		V8003 v = new V8003();
		v.setName("Shop");
		v.setPhone("5550101");
		new V8003Manage(app).addDevice(v);
		D1 d1 = new D1();
		d1.setName("Home");
		d1.setPhone("5550102");
		new D1Manage(app).addDevice(d1);
		v.setName("Shed");
		new V8003Manage(app).addDevice(v);

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(IndexActivity.class.getName(), launch.getComponent().getClassName());
		Activity index = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
		Intent next = null;
		// IndexActivity opens MainActivity after a delay, so this polls every 50 ms for up to 5 s
		// of wall time.
		for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			next = shadowOf(index).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(index.isFinishing());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		RecyclerView list = main.findViewById(R.id.main_device_list);
		card(list.getChildAt(0), "Home", R.color.d1_color, R.mipmap.main_card_d1_ico, R.string.d1_name);
		card(list.getChildAt(1), "Shop", R.color.v8003_color, R.mipmap.main_card_v8003_ico, R.string.v8003_name);

		list.getChildAt(0).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(D1Activity.class.getName(), open.getComponent().getClassName());
		// Ids count per table. Home is the only d1 row (id 1), and child 2 is Shed, the second
		// v8003 row (id 2).
		assertEquals(1, open.getIntExtra("id", 0));
		list.getChildAt(2).performClick();
		open = shadowOf(main).getNextStartedActivity();
		assertEquals(V8003Activity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("id", 0));

		// Re-adding the same object under a new name stores a second d1 row, Cabin.
		d1.setName("Cabin");
		new D1Manage(app).addDevice(d1);
		View frame = main.findViewById(R.id.device_list_ptr_layout);
		long t = SystemClock.uptimeMillis();
		// Sends a drag straight down: press at y 0, then moves every 100 px up to 1000 at 100 ms
		// apart, then a release. The pull is long enough to start the pull-to-refresh reload.
		for (int y = 0, action = MotionEvent.ACTION_DOWN; y <= 1000; y += 100, action = MotionEvent.ACTION_MOVE) {
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t + y, action, 100, y, 0));
		}
		frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, 1000, 0));
		// reloaded at once; no idling after it: on this host the header's scroll-back reposts itself forever
		assertEquals(4, list.getAdapter().getItemCount());

		main.onBackPressed();
		// The first back press only shows the reminder toast. The second one finishes the
		// activity.
		assertEquals(main.getString(R.string.Sys_close_remind), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	/**
	 * Checks the four things that tell a D1 card from a V8003 card: name, background color, icon
	 * resource and type label.
	 */
	private static void card(View card, String name, int color, int icon, int type) {
		assertEquals(name, ((TextView) card.findViewById(R.id.main_card_device_name)).getText().toString());
		assertEquals(card.getResources().getColor(color),
				((CardView) card.findViewById(R.id.card)).getCardBackgroundColor().getDefaultColor());
		// Compares by the resource id the drawable was built from, since Drawable objects cannot
		// be compared directly.
		assertEquals(icon, shadowOf(((ImageView) card.findViewById(R.id.main_card_device_ico)).getDrawable())
				.getCreatedFromResId());
		assertEquals(card.getResources().getString(type),
				((TextView) card.findViewById(R.id.main_card_type)).getText().toString());
	}

	@Test
	public void addD1StoresDefaultsAndListsIt() {
		ActivityController<MainActivity> controller = main();
		MainActivity main = controller.get();
		View screen = main.getWindow().getDecorView();
		byText(screen, R.string.button_add).performClick();
		// Tapping add hides the view with id include, and the add entries can then be found by
		// their text.
		assertEquals(View.GONE, main.findViewById(R.id.include).getVisibility());
		byText(screen, R.string.main_add_d1).performClick();
		AddActivity add = Robolectric.buildActivity(AddActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		((EditText) add.findViewById(R.id.name)).setText("Home");
		((EditText) add.findViewById(R.id.phone)).setText(" 5550201 ");
		add.findViewById(R.id.bottom).performClick();
		ok();
		assertTrue(add.isFinishing());
		// One d1 row is expected. Columns are joined with '|', and every field after the phone
		// holds a value AddActivity filled in, since the form set only name and phone.
		assertEquals("Home|5550201|1|20,20,3|English|0808|1234",
				query("SELECT name||'|'||phone||'|'||user_id||'|'||delay_time||'|'||language||'|'||user_code||'|'||panel_id FROM d1"));

		// Pausing and resuming makes MainActivity reload its list. The looper is drained next so
		// the new card is bound.
		controller.pause().resume();
		RecyclerView list = main.findViewById(R.id.main_device_list);
		SmsHost.idle();
		assertEquals("Home", ((TextView) list.getChildAt(0).findViewById(R.id.main_card_device_name)).getText().toString());
	}

	/** Both add forms: a name and a phone are required, and a phone a stored device has is refused. */
	@Test
	public void addFormsRefuseEmptyFieldsAndTakenPhone() {
		Context app = RuntimeEnvironment.getApplication();
		D1 d1 = new D1();
		d1.setName("Home");
		d1.setPhone("5550301");
		// This stored phone is what the third step of refuses collides with.
		new D1Manage(app).addDevice(d1);
		MainActivity main = main().get();
		byText(main.getWindow().getDecorView(), R.string.main_add_d1).performClick();
		refuses(Robolectric.buildActivity(AddActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
		byText(main.getWindow().getDecorView(), R.string.main_add_8003).performClick();
		refuses(Robolectric.buildActivity(V8003AddAndSetActivity.class, shadowOf(main).getNextStartedActivity()).setup().get());
		// The counts show that none of the refused attempts wrote a row, on either form.
		assertEquals("1", query("SELECT count(*) FROM d1"));
		assertEquals("0", query("SELECT count(*) FROM v8003"));
	}

	/**
	 * Runs three refusals in order. Name empty: an error on the name field and no dialog. Phone
	 * only a space: an error on the phone field, so whitespace counts as empty. "+15550301": a
	 * taken-phone warning. The last case shows the duplicate check is not plain string equality,
	 * since the stored phone is 5550301.
	 */
	private static void refuses(Activity add) {
		EditText name = add.findViewById(R.id.name);
		EditText phone = add.findViewById(R.id.phone);
		String required = add.getString(R.string.error_field_required);
		phone.setText("5550399");
		add.findViewById(R.id.bottom).performClick();
		assertEquals(required, String.valueOf(name.getError()));
		assertNull(ShadowDialog.getLatestDialog());
		name.setText("Shop");
		phone.setText(" ");
		add.findViewById(R.id.bottom).performClick();
		assertEquals(required, String.valueOf(phone.getError()));
		assertNull(ShadowDialog.getLatestDialog());
		phone.setText("+15550301");
		add.findViewById(R.id.bottom).performClick();
		assertEquals(add.getString(R.string.add_phone_repeat), warning());
		// Clears the warning so the next form's assertNull on getLatestDialog starts clean.
		ShadowDialog.reset();
	}
}
