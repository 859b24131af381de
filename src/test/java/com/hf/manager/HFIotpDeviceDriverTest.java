/*
 * Drives HFIotpDeviceDriver the way the app does: setUp calls init with a callback, each test
 * calls smartLinkConfig, and tearDown calls unInit. The callback may run on another thread, so
 * each result code it reports goes into the results queue. next waits a bounded time for the next
 * code and returns null if none comes. A null is therefore how a test shows that no further report
 * followed. One test uses UlinkSmartlinker and UlinkNative directly to check that a stopped search
 * cannot end a new one.
 */
package com.hf.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.hf.smartlink.OnSmartLinkListener;
import com.hf.smartlink.SmartLinkedModule;
import com.pelvaren.UlinkNative;
import com.pelvaren.manager.UlinkSmartlinker;

import standin.ModuleDevice;

/**
 * The Wi-Fi smart-link of a T1 hub, called as the app would: init, smartLinkConfig, results
 * through ISmartLinked, unInit.
 */
@RunWith(RobolectricTestRunner.class)
public class HFIotpDeviceDriverTest {

	private static final String SSID = "home";
	private static final String PWD = "secret12";
	private static final String KEY = "0123456789abcdef";
	private static final String HOST = "10.0.0.2:8080";
	private static final String MAC = "ACCF23A1B2C3";

	/**
	 * Filled from the driver's callback thread and drained by the test thread. A blocking queue
	 * lets poll wait for a code instead of racing the callback.
	 */
	private final LinkedBlockingQueue<Integer> results = new LinkedBlockingQueue<Integer>();
	private final HFIotpDeviceDriver driver = new HFIotpDeviceDriver();

	@Before
	public void setUp() {
		driver.init(RuntimeEnvironment.getApplication(), new ISmartLinked() {
			@Override
			public void onSmartLinked(int res) {
				results.add(res);
			}
		});
	}

	@After
	public void tearDown() {
		driver.unInit();
	}

	/**
	 * Returns null on timeout, which tests assert to prove that no more codes arrived.
	 */
	private Integer next(long millis) throws InterruptedException {
		return results.poll(millis, TimeUnit.MILLISECONDS);
	}

	@Test
	public void hfModeSetsHostAndKeyOnModule() throws Exception {
		ModuleDevice module = new ModuleDevice();
		// Started before smartLinkConfig so the HF link has a module to answer it. The finally
		// block stops it even when an assertion fails.
		module.start();
		try {
			driver.smartLinkConfig(SSID, PWD, KEY, HOST, MAC, HFIotpDeviceDriver.DRIVER_RMODE_T1_HF);
			assertEquals(Integer.valueOf(HFIotpDeviceDriver.IOTP_ERR_NONE), next(15000));
			// HOST is split at its colon into the module's IP and port, and KEY reaches the module
			// unchanged.
			assertEquals("10.0.0.2", module.getIp());
			assertEquals("8080", module.getPort());
			assertEquals(KEY, module.getKey());
		} finally {
			module.stop();
		}
	}

	@Test
	public void ulinkModeConfiguresKey() throws Exception {
		// No module is started here, yet ulink mode must still report IOTP_ERR_NONE within 5 s.
		driver.smartLinkConfig(SSID, PWD, KEY, HOST, MAC, HFIotpDeviceDriver.DRIVER_RMODE_T1_ULINK);
		assertEquals(Integer.valueOf(HFIotpDeviceDriver.IOTP_ERR_NONE), next(5000));
	}

	@Test
	public void ulinkSearchStartedAgainIsNotEndedByTheStoppedOne() throws Exception {
		final LinkedBlockingQueue<String> linked = new LinkedBlockingQueue<String>();
		UlinkSmartlinker linker = new UlinkSmartlinker();
		linker.setOnSmartLinkListener(new OnSmartLinkListener() {
			@Override
			public void onLinked(SmartLinkedModule module) {
				linked.add(module.getMac());
			}

			@Override
			public void onCompleted() {
			}

			@Override
			public void onLinkTimeOut() {
				linked.add("timeout");
			}
		});
		// A search for AA reads once and sleeps 5 s; it is stopped and one for BB started. AA
		// then joins, and BB only after the stopped search has woken.
		linker.start(RuntimeEnvironment.getApplication(), "00000000000000AA", PWD, SSID);
		// Gives the AA search time for its first read before stop, so it is already in its 5 s
		// sleep.
		Thread.sleep(200);
		linker.stop();
		linker.start(RuntimeEnvironment.getApplication(), "00000000000000BB", PWD, SSID);
		UlinkNative.ulinkInit(HOST, "00000000000000AA");
		// 5500 ms outlasts the stopped search's 5 s sleep, so it has woken before BB joins. The
		// first thing queued must be BB, not AA or "timeout".
		Thread.sleep(5500);
		UlinkNative.ulinkInit(HOST, "00000000000000BB");
		assertEquals("00000000000000BB", linked.poll(6000, TimeUnit.MILLISECONDS));
	}

	@Test
	public void badCallsAreReportedOnceAndStop() throws Exception {
		// An empty SSID is a parameter error.
		driver.smartLinkConfig("", PWD, KEY, HOST, MAC, HFIotpDeviceDriver.DRIVER_RMODE_T1_ULINK);
		assertEquals(Integer.valueOf(HFIotpDeviceDriver.IOTP_ERR_SMARTLINK_DRIVERPARA), next(1000));
		// A 4-character key is refused where the 16-character KEY is accepted.
		driver.smartLinkConfig(SSID, PWD, "0123", HOST, MAC, HFIotpDeviceDriver.DRIVER_RMODE_T1_ULINK);
		assertEquals(Integer.valueOf(HFIotpDeviceDriver.IOTP_ERR_KEY_INVILD), next(1000));
		// 3 matches neither mode constant.
		driver.smartLinkConfig(SSID, PWD, KEY, HOST, MAC, 3);
		assertEquals(Integer.valueOf(HFIotpDeviceDriver.IOTP_ERR_SMARTLINK_DRIVER_MODE), next(1000));
		// Each bad call above reports exactly one code. Nothing is left queued after the three.
		assertNull(next(500));

		// unInit stops a pending HF link (no module listens: it would end in IOTP_ERR_SMARTLINK_ENTERAT).
		driver.smartLinkConfig(SSID, PWD, KEY, HOST, MAC, HFIotpDeviceDriver.DRIVER_RMODE_T1_HF);
		driver.unInit();
		driver.smartLinkConfig(SSID, PWD, KEY, HOST, MAC, HFIotpDeviceDriver.DRIVER_RMODE_T1_ULINK);
		// After unInit, a call reports IOTP_ERR_INIT_NO. The 5 s null shows that neither this call
		// nor the HF link stopped by unInit reports anything more. tearDown then calls unInit a
		// second time.
		assertEquals(Integer.valueOf(HFIotpDeviceDriver.IOTP_ERR_INIT_NO), next(1000));
		assertNull(next(5000));
	}
}
