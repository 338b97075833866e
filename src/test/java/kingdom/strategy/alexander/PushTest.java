/*
 * Tests of push notifications, ad counting, the app rater and push registration. push() sends a
 * push broadcast for one world, idles the main looper so the receiver runs, checks that it started
 * GcmIntentService with a wake lock held, runs the service directly, checks that the lock was
 * released and returns how many notifications are showing. open() launches an activity with extras
 * given as key and value pairs and returns the ad count. rater() finds the shown alert dialog, and
 * the rater test uses it to answer the rate prompt.
 */
package kingdom.strategy.alexander;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import kingdom.strategy.alexander.activities.*;
import kingdom.strategy.alexander.gcm.GcmIntentService;
import kingdom.strategy.alexander.utils.AdMobUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private int push(String world) {
        // Clearing the started services first makes getNextStartedService return the service
        // started by this push.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("world", world).putExtra("message", "attack"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Notifications are not cleared between pushes, so this is a running count: the alex2.
        // push leaves 0 and the alex1. push after it leaves 1.
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).size();
    }

    @Test
    public void pushShowsOnlyForWorldsWithTheBoxOn() {
        // Notifications are switched off while alex2. is the last world, so only the push for
        // alex2. is dropped.
        PreferenceUtil.setLastWorld(app, "alex2.");
        PreferenceUtil.setNotificationsAvailable(app, "0");
        assertEquals(0, push("alex2."));
        assertEquals(1, push("alex1."));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        android.app.Notification n = shadowOf(nm).getNotification(GcmIntentService.NOTIFICATION_ID);
        // The text names the world without its trailing dot.
        assertEquals("alex1: attack", n.extras.getString(android.app.Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private int open(Class<?> cls, String... extras) {
        Intent i = new Intent(app, cls);
        // Extras come as key and value pairs; an odd count would fail on extras[k + 1].
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        device.launch(i, -1);
        device.settle();
        return AdMobUtil.getAdCount(app);
    }

    @Test
    public void adCountGrowsPerSectionNotForMessages() {
        boot();
        // The count starts AD_FREQUENCY increments up, and each open is measured from that start
        // value.
        for (int k = 0; k < BaseActivity.AD_FREQUENCY; k++) {
            AdMobUtil.increaseAdCount(app);
        }
        int start = AdMobUtil.getAdCount(app);
        // The first leaderboard open adds one, and opening the same section again adds nothing.
        assertEquals(start + 1, open(LeaderboardActivity.class));
        assertEquals(start + 1, open(LeaderboardActivity.class));
        open(ComposeMessageActivity.class, "with_user_id", "1", "with_user_name", "RAMSES TEAM");
        device.type("editText1", "hi");
        device.click("button1");
        assertTrue(device.server.requests().contains("POST msg/send?to_user_id=1&message=hi"));
        device.settle();
        // Composing and sending a message leaves the count unchanged, while opening the campaign
        // adds the second one.
        assertEquals(start + 1, AdMobUtil.getAdCount(app));
        assertEquals(start + 2, open(CampaignActivity.class));
    }

    @Test
    public void raterAsksAfterTheThresholds() {
        // The stored launch count and a first launch four days back put the rater just short of
        // asking at boot, so the next MainActivity launch shows it.
        app.getSharedPreferences("apprater", 0).edit().putLong("launch_count", 5)
                .putLong("date_firstlaunch", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        boot();
        assertNull(rater());
        device.launch(new Intent(app, MainActivity.class), -1);
        AlertDialog dialog = rater();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The positive button opens the store page of this package.
        assertEquals("market://details?id=kingdom.strategy.alexander", shadowOf(app).getNextStartedActivity().getDataString());
    }

    private AlertDialog rater() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so it is skipped to keep a loading
            // dialog from being taken for the rater.
            if (d instanceof AlertDialog && !(d instanceof android.app.ProgressDialog)) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void noPushTokenIsStoredOrSent() {
        boot();
        device.click("btn_Enter");
        // The connect request is sent, yet no registration id is stored and no logged request
        // carries a pushToken.
        assertTrue(device.server.requests().stream().anyMatch(r -> r.startsWith("POST alex1.android/android_connect/")));
        assertNull(PreferenceUtil.getRegistrationId(app));
        for (String r : device.server.requests()) {
            assertFalse(r, r.contains("pushToken"));
        }
    }
}
