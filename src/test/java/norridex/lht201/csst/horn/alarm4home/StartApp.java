/*
 * Runs the app's start on Robolectric as a test with no assertions, printing what it finds to
 * standard output. It resolves the launcher activity by class name from the manifest and builds
 * it. It then polls up to 5 s for the activity that launcher starts, builds MainActivity from that
 * intent, and prints the device count and each card's name.
 */
package norridex.lht201.csst.horn.alarm4home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, on Robolectric as the host: launches the activity the manifest names as the launcher,
 * lets its one-second timer open MainActivity, and prints what MainActivity shows.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class is loaded from the launch intent's name instead of being named here, so the
		// printout shows whatever the manifest marks as the launcher.
		Activity index = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Launcher: " + index.getClass().getSimpleName());
		Intent next = null;
		// Polls every 100 ms because the launcher opens MainActivity only after its timer fires.
		for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
			next = shadowOf(index).getNextStartedActivity();
		}
		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("Opened: " + main.getClass().getSimpleName());
		RecyclerView list = main.findViewById(R.id.main_device_list);
		// The count comes from the adapter, but the loop only visits child views that were
		// created. The names printed can therefore be fewer than the count.
		System.out.println("Device list: " + list.getAdapter().getItemCount() + " device(s)");
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.main_card_device_name);
			System.out.println("  " + name.getText());
		}
	}
}
