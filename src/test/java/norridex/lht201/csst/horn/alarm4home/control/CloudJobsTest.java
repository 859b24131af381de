/*
 * Runs account, hub, part, event and device-list flows through UserManage, T1Manage,
 * T1FittingManage and PreDeviceHelper against a CloudServer started on loopback for each test.
 * Every manager reports to one callback that appends {code, event, obj} to replies; reply() idles
 * the main looper until an entry exists and removes it, and replyTo() also checks the event. The
 * helpers build on each other: login sets the stored token, addHub fetches key and host, adds the
 * hub and reads its id from the list, readHub loads the hub into the static T1Manage.t1, and
 * addSiren enrols a part on that hub. The managers are singletons with static state (user, KEY,
 * HOST, t1), so each step depends on the ones before it.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.adapter.T1SetFittingItemAdapter;
import norridex.lht201.csst.horn.alarm4home.bean.SingleDevice;
import norridex.lht201.csst.horn.alarm4home.bean.T1;
import norridex.lht201.csst.horn.alarm4home.bean.T1Event;
import norridex.lht201.csst.horn.alarm4home.bean.T1Fitting;
import norridex.lht201.csst.horn.alarm4home.common.HttpUtil;
import norridex.lht201.csst.horn.alarm4home.common.MySampleDate;
import norridex.lht201.csst.horn.alarm4home.common.PreDeviceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import standin.CloudServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud jobs (account, T1 hub, T1 parts, events, device list) through the managers, against
 * the loopback stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {

    private static final String USER = "user@home.test";
    private static final String HUB_MAC = "A4C1B2D3E4F5";
    private static final String SIREN = "LH795010000000000A1";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by the shared callback and consumed from the front, so replies are matched in the
     * order they were delivered.
     */
    private final List<Object[]> replies = new ArrayList<>();
    private final HttpUtil.OnManageCallBack callBack = (code, event, obj) -> replies.add(new Object[]{code, event, obj});
    private CloudServer server;

    @Before
    public void setUp() throws Exception {
        // The server knows one app id and secret and a single account; getForgotCode() later
        // returns the verification code it issued to that account.
        server = new CloudServer("alarm4home-app", "alarm4home-secret", USER, "pass1");
        server.start();
        HttpUtil.mUrl = server.getUrl();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Idles the main looper until a callback arrives (10 s at most); returns {code, event, obj}. */
    private Object[] reply() throws InterruptedException {
        // Stops as soon as a reply exists, or after 10 s; each pass idles the main looper so that
        // posted callbacks run.
        for (long end = System.currentTimeMillis() + 10000; replies.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("no callback", replies.isEmpty());
        return replies.remove(0);
    }

    private Object replyTo(int event) throws InterruptedException {
        Object[] r = reply();
        // On a wrong event, the failure message shows the code and object that arrived instead.
        assertEquals("reply " + r[0] + " " + r[2], event, r[1]);
        return r[2];
    }

    private void login(String password) throws InterruptedException {
        UserManage users = UserManage.getInstance();
        users.setmCallBack(callBack);
        users.login(USER, password);
        // A successful login reports the LOGIN event with the object true.
        assertEquals(true, replyTo(UserManage.LOGIN));
    }

    private T1Manage hubs() {
        T1Manage hubs = T1Manage.getInstance(context);
        hubs.setmCallBack(callBack);
        return hubs;
    }

    /** Adds a hub and returns its id, read back from the list. */
    private int addHub(T1Manage hubs) throws InterruptedException {
        // Only the code of this reply is checked (1); the call fills T1Manage.KEY and HOST, which
        // the hub test asserts on.
        hubs.getKeyAndHost();
        assertEquals(1, reply()[0]);
        hubs.addDevice(HUB_MAC);
        assertTrue(replyTo(T1Manage.ADD_T1) instanceof String);
        hubs.getDeviceList();
        List<?> ids = (List<?>) replyTo(T1Manage.GET_DEVICES_LIST);
        // The list holds hub ids as Integers, and the last one is taken as the hub just added.
        return (Integer) ids.get(ids.size() - 1);
    }

    /** Adds a siren to the hub and returns its part id. */
    private String addSiren(T1Manage hubs, int id) throws InterruptedException {
        // Reading the hub first makes T1Manage.t1 this hub, because addFitting is given
        // T1Manage.t1.
        readHub(hubs, id);
        hubs.addFitting(T1Manage.t1, SIREN);
        assertEquals(R.string.t1_add_fitting_success, replyTo(T1Manage.ADD_T1_FITTING));
        // Taking element 0 assumes the siren is the hub's only part, which holds for a freshly
        // added hub.
        return readHub(hubs, id).get(0).getDevicePartId();
    }

    /** Reads the hub into T1Manage.t1 and returns its parts. */
    private List<T1Fitting> readHub(T1Manage hubs, int id) throws InterruptedException {
        // getT1Info yields two callbacks in order, the hub info and then its part list; both are
        // consumed here so none is left over for the caller.
        hubs.getT1Info(String.valueOf(id));
        assertNotNull(replyTo(T1Manage.GET_T1_INFO));
        return (List<T1Fitting>) replyTo(T1Manage.GET_T1_FITTING_LIST);
    }

    @Test
    public void account() throws Exception {
        login("pass1");
        // The first account on a fresh server has id 1, and login stores a non-empty token under
        // "ToKen".
        assertEquals(1, UserManage.user.getUserId());
        assertFalse(MySampleDate.get().getStringValue("ToKen").isEmpty());
        UserManage users = UserManage.getInstance();
        users.updateUserInfo(context, new String[]{"Nick", "Full Name", "nick@home.test"});
        // Events 715 and 720 have no named constant here; the user info comes back as JSON text
        // that must carry the new nickname.
        replyTo(715);
        users.getUserInfo();
        assertTrue(((String) replyTo(720)).contains("\"nickname\":\"Nick\""));

        users.changePassword("pass1", "pass2");
        replyTo(UserManage.CHANGE_PASSWORD);
        // Logging in with the new password is what proves the change took effect.
        login("pass2");

        // Forgotten-password flow: request a code by email, check it, then reset with the same
        // code taken from the server, and finally log in with the new password.
        users.getVerification(USER, UserManage.MODE_EMAIL);
        assertEquals(true, replyTo(40006));
        users.checkVerification(USER, server.getForgotCode());
        assertEquals(true, replyTo(40062));
        users.resetPassword(USER, "pass3", server.getForgotCode());
        assertEquals(true, replyTo(40034));
        login("pass3");

        // Logout tells no listener; it clears the stored token.
        users.logOut();
        // With no callback to wait for, the loop polls the stored token, idling the looper, until
        // it is empty or 10 s pass.
        for (long end = System.currentTimeMillis() + 10000; !MySampleDate.get().getStringValue("ToKen").isEmpty()
                && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("", MySampleDate.get().getStringValue("ToKen"));
    }

    @Test
    public void hub() throws Exception {
        login("pass1");
        T1Manage hubs = hubs();
        int id = addHub(hubs);
        assertNotNull(T1Manage.KEY);
        // The host reported by the server is its loopback address plus a port.
        assertTrue(T1Manage.HOST.startsWith("127.0.0.1:"));
        String partId = addSiren(hubs, id);
        List<T1Fitting> parts = readHub(hubs, id);
        assertEquals(1, parts.size());
        assertEquals(partId, parts.get(0).getDevicePartId());
        // The enrolled siren barcode comes back as part type 149, and the hub then reports that it
        // has a siren.
        assertEquals(149, parts.get(0).getType());
        assertTrue(T1Manage.t1.isHasSiren());
        // getT1FittingsInfo reports its list under the same GET_T1_FITTING_LIST event that readHub
        // consumes.
        hubs.getT1FittingsInfo(T1Manage.t1);
        parts = (List<T1Fitting>) replyTo(T1Manage.GET_T1_FITTING_LIST);
        assertEquals(partId, parts.get(0).getDevicePartId());

        // Only the events of these edit replies are checked here; the stored values are asserted
        // after the hub is read back, once the timing block is done.
        hubs.doArmOperating(id, T1Manage.OPERATING_STAY);
        replyTo(T1Manage.OPERATING);
        hubs.editDelay("alarmDelay", 30);
        replyTo(T1Manage.EDIT_DELAY);
        hubs.editDelayEnable(true);
        replyTo(T1Manage.EDIT_DELAY);
        hubs.editSiren("sirenVolume", 2);
        replyTo(T1Manage.EDIT_SIREN);
        hubs.editSiren("sirenDuration", 90);
        replyTo(T1Manage.EDIT_SIREN);
        T1 t1 = T1Manage.t1;
        t1.setName("Home");
        hubs.editName(t1);
        replyTo(T1Manage.EDIT_NAME);
        // Arm at 20:00 UTC (04:00 the next day on the server's GMT+8 clock) on days 0 and 2,
        // disarm at 07:00 (15:00 GMT+8) on day 1; read back, the days are the ones set.
        TimeZone zone = TimeZone.getDefault();
        // Switching the default zone makes Calendar fields local to UTC; the finally block
        // restores it so later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Calendar arm = Calendar.getInstance();
            arm.set(2024, Calendar.JUNE, 10, 20, 0);
            Calendar disarm = Calendar.getInstance();
            disarm.set(2024, Calendar.JUNE, 10, 7, 0);
            t1.setRegularDefendEnable(true);
            // Bit n stands for day n: 0b101 sets days 0 and 2, and 0b10 sets day 1.
            t1.setRegularDefendRepeat(0b101);
            t1.setRegularUnDefendRepeat(0b10);
            hubs.editTiming(t1, true, arm.getTime(), disarm.getTime());
            replyTo(T1Manage.EDIT_TIMING);
            readHub(hubs, id);
            t1 = T1Manage.t1;
            assertEquals(0b101, t1.getRegularDefendRepeat());
            assertEquals(0b10, t1.getRegularUnDefendRepeat());
            // getLocalTime turns the stored server-side time back into local time, so the hour
            // read back must equal the hour set, 20.
            arm.setTime(T1Manage.getLocalTime(t1.getRegularDefendTime()));
            assertEquals(20, arm.get(Calendar.HOUR_OF_DAY));
            // Across a year: 22:30 on 31 December in Sao Paulo is 09:30 on 1 January GMT+8, so the
            // arm days are sent one day on; 07:45 is 18:45 the same day there.
            TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
            arm = Calendar.getInstance();
            arm.set(2024, Calendar.DECEMBER, 31, 22, 30);
            disarm = Calendar.getInstance();
            disarm.set(2024, Calendar.DECEMBER, 31, 7, 45);
            // 0b0010110 (days 1, 2 and 4) is expected to become 0b0101100 (days 2, 3 and 5) on t1
            // itself as soon as editTiming returns, before any reply; the disarm mask stays as it
            // is.
            t1.setRegularDefendRepeat(0b0010110);
            t1.setRegularUnDefendRepeat(0b1000001);
            hubs.editTiming(t1, true, arm.getTime(), disarm.getTime());
            assertEquals(0b0101100, t1.getRegularDefendRepeat());
            assertEquals(0b1000001, t1.getRegularUnDefendRepeat());
            replyTo(T1Manage.EDIT_TIMING);
            readHub(hubs, id);
            t1 = T1Manage.t1;
            // Read back from the server, the shifted arm mask is converted back to the local days
            // that were originally set.
            assertEquals(0b0010110, t1.getRegularDefendRepeat());
            assertEquals(0b1000001, t1.getRegularUnDefendRepeat());
        } finally {
            TimeZone.setDefault(zone);
        }
        // The last hub arm operation in this test was OPERATING_STAY, and the hub then reports
        // defend state 2.
        assertEquals(2, t1.getDefendState());
        assertEquals(30, t1.getAlarmDelay());
        assertTrue(t1.isDelayEnable());
        assertEquals(2, t1.getSirenVolume());
        assertEquals(90, t1.getSirenDuration());
        assertEquals("Home", t1.getName());
        assertTrue(t1.isRegularDefendEnable());

        // After deletion the device list is empty, which also confirms that this test added only
        // this one hub.
        hubs.deleteT1(t1);
        assertEquals(true, replyTo(T1Manage.DELETE_T1));
        hubs.getDeviceList();
        assertTrue(((List<?>) replyTo(T1Manage.GET_DEVICES_LIST)).isEmpty());
    }

    @Test
    public void part() throws Exception {
        login("pass1");
        T1Manage hubs = hubs();
        int id = addHub(hubs);
        String partId = addSiren(hubs, id);

        T1FittingManage parts = T1FittingManage.getInstance(context);
        parts.setmCallBack(callBack);
        parts.editInfo(partId, T1FittingManage.EDIT_NAME, "Siren");
        replyTo(T1FittingManage.EDIT_NAME);
        parts.editInfo(partId, T1FittingManage.EDIT_LOCATION, "Hall");
        replyTo(T1FittingManage.EDIT_LOCATION);
        // Both calls pass true; afterwards the part reports home and disarm flags both set and
        // away clear, so each mode keeps its own flag.
        parts.doArmOperating(partId, T1FittingManage.OPERATING_STAY, true);
        replyTo(T1FittingManage.OPERATING);
        parts.doArmOperating(partId, T1FittingManage.OPERATING_DISARM, true);
        replyTo(T1FittingManage.OPERATING);
        parts.getFittingInfo(partId);
        T1Fitting item = (T1Fitting) replyTo(T1FittingManage.GET_FITTING_INFO);
        item.setSirenVolume(3);
        item.setSirenDuration(120);
        item.setLightSwitch(true);
        parts.editSiren(item);
        // A successful siren edit reports 1 as its object.
        assertEquals(1, replyTo(T1FittingManage.EDIT_SIREN));

        parts.getFittingInfo(partId);
        item = (T1Fitting) replyTo(T1FittingManage.GET_FITTING_INFO);
        assertEquals("Siren", item.getName(context));
        assertEquals("Hall", item.getPosition(context));
        assertTrue(item.isMasterHomeDefend());
        assertTrue(item.isMasterUnDefend());
        assertFalse(item.isMasterAwayDefend());
        assertEquals(3, item.getSirenVolume());
        assertEquals(120, item.getSirenDuration());
        assertTrue(item.isLightSwitch());
        assertFalse(item.isSirenSwitch());

        parts.delete(partId);
        assertEquals(true, replyTo(T1FittingManage.DELETE));
        // Asking for a deleted part fails with code 1007 and the object false; reply() is used
        // because only the code and object are checked.
        parts.getFittingInfo(partId);
        Object[] gone = reply();
        assertEquals(1007, gone[0]);
        assertEquals(false, gone[2]);
    }

    @Test
    public void armSwitchRowReusedForAnotherPartReportsNoChange() {
        List<String> changed = new ArrayList<>();
        T1Fitting door = new T1Fitting();
        door.setDevicePartId("1");
        door.setType(0x31);
        door.setMasterAwayDefend(true);
        T1Fitting window = new T1Fitting();
        window.setDevicePartId("2");
        window.setType(0x31);
        T1SetFittingItemAdapter adapter = new T1SetFittingItemAdapter(context, Arrays.asList(door, window),
                T1FittingManage.OPERATING_AWAY, (partId, mode, isChecked) -> changed.add(partId));
        ListView parent = new ListView(context);
        // The view returned for row 0 is reused for row 1, the way a ListView recycles rows while
        // scrolling.
        adapter.getView(1, adapter.getView(0, null, parent), parent);
        assertTrue(changed.isEmpty());
    }

    @Test
    public void events() throws Exception {
        login("pass1");
        T1Manage hubs = hubs();
        int id = addHub(hubs);
        String partId = addSiren(hubs, id);
        for (int i = 0; i < 10; i++) {
            // Even passes arm away and odd passes disarm, giving ten hub events after the siren's
            // enrolment.
            hubs.doArmOperating(id, i % 2 == 0 ? T1Manage.OPERATING_AWAY : T1Manage.OPERATING_DISARM);
            replyTo(T1Manage.OPERATING);
        }

        // Eleven events: the part's enrolment, then ten arm/disarm; 10 a page, newest first.
        hubs.getAllT1AlarmEvent(1, id);
        List<T1Event> page = (List<T1Event>) replyTo(T1Manage.GET_EVENT);
        assertEquals(10, page.size());
        // The newest of the eleven events, type 42003, is first on page 1 and carries this hub's
        // id; page 2 holds only the oldest, type 40999.
        assertEquals(42003, page.get(0).getType());
        assertEquals(id, page.get(0).getDeviceId());
        hubs.getAllT1AlarmEvent(2);
        page = (List<T1Event>) replyTo(T1Manage.GET_EVENT);
        assertEquals(1, page.size());
        assertEquals(40999, page.get(0).getType());

        T1FittingManage parts = T1FittingManage.getInstance(context);
        parts.setmCallBack(callBack);
        // The part's own event list has one entry, carrying the part's id and barcode.
        parts.getEvent(partId, 1);
        page = (List<T1Event>) replyTo(T1FittingManage.GET_EVENT);
        assertEquals(1, page.size());
        assertEquals(Integer.parseInt(partId), page.get(0).getDevicePartId());
        assertEquals(SIREN, page.get(0).getPartBarcode());

        // A query value with a space, '&' and a non-ASCII letter reaches the server whole and signed.
        String name = "Front door & hall \u00fc";
        parts.editInfo(partId, T1FittingManage.EDIT_NAME, name);
        replyTo(T1FittingManage.EDIT_NAME);
        // resetZigbee reports under the EDIT_NAME event.
        parts.resetZigbee(partId);
        replyTo(T1FittingManage.EDIT_NAME);
        HttpUtil util = HttpUtil.getI();
        // Replacing HttpUtil's whole callback makes the raw result string come back, which
        // getEventListFromResult then parses.
        util.setEntireCallback(new HttpUtil.OnHttpCallback() {
            @Override
            public void onSuccess(int code, String result, int event) {
                replies.add(new Object[]{code, event, result});
            }

            @Override
            public void onError(int code, String errorMsg, int event) {
                replies.add(new Object[]{code, event, errorMsg});
            }
        });
        HashMap<String, String> filter = new HashMap<>();
        filter.put("partName", name);
        // The request is sent with the token stored at login; the single matching event shows that
        // the filter value arrived intact.
        util.Get("events", filter, T1Manage.GET_EVENT, MySampleDate.get().getStringValue("ToKen"));
        page = T1Manage.getEventListFromResult((String) replyTo(T1Manage.GET_EVENT));
        assertEquals(1, page.size());
        assertEquals(name, page.get(0).getPartName());
    }

    @Test
    public void deviceListFromServer() throws Exception {
        login("pass1");
        T1Manage hubs = hubs();
        int id = addHub(hubs);
        String partId = addSiren(hubs, id);
        List<Message> messages = new ArrayList<>();
        PreDeviceHelper.getI().reflashList(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain(msg) takes a copy, because the looper recycles the original once
                // handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        });
        for (long end = System.currentTimeMillis() + 10000; messages.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        // After the Success message, the helper's list holds the one hub with its MAC and the
        // siren as its first child.
        assertEquals(PreDeviceHelper.Success, messages.get(0).what);
        List<SingleDevice> devices = PreDeviceHelper.getI().getDeviceList();
        assertEquals(1, devices.size());
        assertEquals(id, devices.get(0).getDeviceId());
        assertEquals(HUB_MAC, devices.get(0).getMacAddress());
        assertEquals(Integer.parseInt(partId), devices.get(0).getChildren().get(0).getDevicePartId());
    }

    @Test
    public void refusedRequestsReachTheCallbackWithTheServerCode() throws Exception {
        UserManage users = UserManage.getInstance();
        users.setmCallBack(callBack);
        // Logging in with a wrong password, before any successful login, gives code
        // HttpUtil.UserLoginError with the object false.
        users.login(USER, "wrong");
        Object[] r = reply();
        assertEquals(HttpUtil.UserLoginError, r[0]);
        assertEquals(false, r[2]);

        login("pass1");
        T1Manage hubs = hubs();
        addHub(hubs);
        // Adding the same MAC again is refused with code 2001, and the object is the
        // add_fail_added string resource id.
        hubs.addDevice(HUB_MAC);
        r = reply();
        assertEquals(2001, r[0]);
        assertEquals(R.string.add_fail_added, r[2]);
    }
}
