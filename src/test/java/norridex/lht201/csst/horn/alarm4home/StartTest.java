package norridex.lht201.csst.horn.alarm4home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import norridex.lht201.csst.horn.alarm4home.activity.IndexActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensMainActivityWithItsList() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		D1 d1 = new D1();
		d1.setName("Home");
		d1.setPhone("+4915100000001");
		new D1Manage(context).addDevice(d1);

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(IndexActivity.class.getName(), launch.getComponent().getClassName());
		Activity index = Robolectric.buildActivity(IndexActivity.class, launch).setup().get();
		Intent next = null;
		for (long end = System.currentTimeMillis() + 5000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
			next = shadowOf(index).getNextStartedActivity();
		}
		assertNotNull("MainActivity not opened", next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		RecyclerView list = main.findViewById(R.id.main_device_list);
		assertEquals(1, list.getAdapter().getItemCount());
	}
}
