/*
 * Tests the launch screen and the entry flow: loading words, choosing a world, the connect request
 * and its parameters, registration, and the emulator and version checks. Tests drive the app
 * through the test device and change the server's data or the shared preferences between launches.
 * They then check the screen stack, toasts, recorded outside intents and the requests the server
 * received. relaunch starts MainActivity again on the same stack, so counts of panels or register
 * screens show whether a second run skips or repeats a step.
 */
package kingdom.strategy.alexander;

import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ListView;
import kingdom.strategy.alexander.activities.*;
import kingdom.strategy.alexander.db.WkDatabase;
import kingdom.strategy.alexander.utils.*;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import static org.junit.Assert.*;

public class MainTest extends AppTest {

    /**
     * The Robolectric application context, used to reach the same preferences and database the app
     * uses.
     */
    android.app.Application app = RuntimeEnvironment.getApplication();

    private void pref(String key, String value) {
        // Uses the same file name as PreferenceUtil in private mode (0); commit writes
        // synchronously, so the value is in place before the next launch.
        app.getSharedPreferences("wk_preferences", 0).edit().putString(key, value).commit();
    }

    private void relaunch() {
        // Pushes another MainActivity onto the existing stack instead of starting over, then lets
        // its requests settle.
        device.launch(new Intent(app, MainActivity.class), -1);
        device.settle();
    }

    private long count(Class<?> screen) {
        // Counts every stack entry of that screen type, including entries below the top.
        return device.stack.stream().filter(e -> screen.isInstance(e.controller.get())).count();
    }

    private String sent(String start) {
        // reduce keeps the last match, so this returns the most recent request with that prefix,
        // or "" when there is none.
        return device.server.requests().stream().filter(r -> r.startsWith(start)).reduce("", (a, b) -> b);
    }

    private void registerScreen() {
        boot();
        device.click("btn_Worlds");
        assertTrue(String.join(",", device.texts()).contains("Alexandria,Babylon"));
        ((ListView) device.view("listView1")).performItemClick(null, 1, 1);
        device.settle();
        assertTrue(device.texts().contains("Babylon"));
        device.click("btn_Enter");
        assertTrue(sent("POST alex2.android/android_connect/dev-1?").length() > 0);
        assertTrue(device.top() instanceof RegisterActivity);
    }

    @Test
    public void startStoresWords() {
        boot();
        // The first launch asks for servers with "/1" in the path; once the words are stored, the
        // later request has no "/1".
        assertTrue(sent("GET home/").startsWith("GET home/get_active_servers/1?"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Words from the server are stored in the app's database, read back here by key.
        assertEquals("Register", LanguageUtil.getValue(new WkDatabase(app).db, "label.register", ""));
        assertTrue(device.view("layout1").isShown());
        // button1 and button2 each open a store page, recorded in that order in device.outside.
        device.click("button1");
        device.click("button2");
        assertEquals("market://details?id=league.of.racers", device.outside.get(0).getDataString());
        assertEquals("market://details?id=royal.slots.casino", device.outside.get(1).getDataString());
        device.server.data().getAsJsonObject("words").getAsJsonObject("en").addProperty("enter", "Go in");
        device.server.data().addProperty("appAds", 0);
        // Clearing the flag makes the next launch load the words again, picking up the changed
        // "enter" word; the second relaunch then shows it.
        pref("language_loaded", "0");
        relaunch();
        waitFor(() -> PreferenceUtil.isLanguageLoaded(app));
        relaunch();
        assertTrue(sent("GET home/").startsWith("GET home/get_active_servers?"));
        assertTrue(device.texts().contains("Go in"));
        // With appAds set to 0 on the server, layout1 is no longer shown.
        assertFalse(device.view("layout1").isShown());
    }

    @Test
    public void pickedWorldIsEntered() {
        registerScreen();
        // The picked world is remembered, so a new launch shows Babylon instead of the default
        // world.
        relaunch();
        assertTrue(device.texts().contains("Babylon"));
    }

    @Test
    public void enterReachesPanel() throws Exception {
        AccountUtil.setAccountAddress(app, "a@b.c");
        pref("referer", "ads");
        // A sticky battery broadcast with plugged 1 and level 100 of scale 100, which appears in
        // the request as "100/100_1".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100));
        boot();
        device.click("btn_Enter");
        String post = sent("POST alex1.android/android_connect/dev-1");
        MCrypt m = new MCrypt();
        // Mail and version are sent encrypted and hex-encoded, so the test encrypts the expected
        // values the same way.
        for (String p : new String[]{"mail=" + MCrypt.bytesToHex(m.encrypt("a@b.c")), "version=" + MCrypt.bytesToHex(m.encrypt("1.0")),
                "phoneid=" + AccountUtil.getWKID(app), "device_name=", "buildversion=15", "sensorinfo=2", "batteryinfo=100/100_1", "language=en", "android_ref=ads"}) {
            assertTrue(p, post.contains(p));
        }
        assertEquals(1, count(PanelActivity.class));
        relaunch();
        device.click("btn_Enter");
        post = sent("POST alex1.android/android_connect/dev-1");
        // The repeated connect leaves out language and referer; each entry still opens a panel, so
        // two are on the stack.
        assertFalse(post.contains("language=") || post.contains("android_ref="));
        assertEquals(2, count(PanelActivity.class));
    }

    @Test
    public void successTwoPostsAgain() {
        boot();
        // The id is stored after boot, so the first connect uses dev-7. Afterwards the stored id
        // is dev-1, and a connect with dev-1 follows the dev-7 one, in that order, before the
        // single panel opens.
        PreferenceUtil.setDeviceID(app, "dev-7");
        device.click("btn_Enter");
        assertEquals("dev-1", PreferenceUtil.getDeviceID(app));
        assertTrue(String.join(" ", device.server.requests()).matches(".*dev-7\\?.*dev-1\\?.*"));
        assertEquals(1, count(PanelActivity.class));
    }

    @Test
    public void emulatorCloses() {
        boot();
        // With this device's id listed as an emulator, no screen is left on top after enter.
        device.server.data().getAsJsonArray("emulator_phoneids").add(AccountUtil.getWKID(app));
        device.click("btn_Enter");
        assertNull(device.top());
    }

    @Test
    public void registerReachesPanel() {
        registerScreen();
        device.type("editText1", "Philip");
        device.click("wkButton1");
        // mail is empty because this test stores no account address.
        assertEquals("POST alex2.android/android_reg_info/dev-1?mail=&username=Philip", sent("POST alex2.android/android_reg"));
        assertEquals(1, count(PanelActivity.class));
        relaunch();
        device.click("btn_Enter");
        // The second entry goes straight to the panel, and the register screen is not shown again.
        assertEquals(2, count(PanelActivity.class));
        assertEquals(1, count(RegisterActivity.class));
    }

    @Test
    public void emptyNameStays() {
        registerScreen();
        device.click("wkButton1");
        // An empty name is still posted, but the user stays on the register screen.
        assertEquals("POST alex2.android/android_reg_info/dev-1?mail=&username=", sent("POST alex2.android/android_reg"));
        assertTrue(device.top() instanceof RegisterActivity);
    }

    @Test
    public void newerVersionAsksUpdate() {
        boot();
        // Raising the server's version above the app's 1.0 makes the next launch show a toast and
        // open the app's store page; only the first MainActivity is left on the stack.
        device.server.data().addProperty("version", "2.0");
        relaunch();
        assertEquals("Please update your application!", ShadowToast.getTextOfLatestToast());
        assertEquals("market://details?id=kingdom.strategy.alexander", device.outside.get(0).getDataString());
        assertEquals(1, device.stack.size());
    }
}
