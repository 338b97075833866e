/*
 * Tests of the settings screen. open() boots, sets the player's rename and feedback flags,
 * optionally removes the old worlds, enters, closes the invitation popup with back and opens
 * Settings. me keeps the player's JSON, so tests can see what the screen changed on the server.
 * count() tallies requests by prefix, and shown() returns a view's visibility. The tests cover
 * which rows show, renaming, language change or cancel, the preference boxes, feedback, logout and
 * an expired session.
 */
package kingdom.strategy.alexander;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import kingdom.strategy.alexander.activities.*;
import kingdom.strategy.alexander.utils.MediaService;
import kingdom.strategy.alexander.utils.PreferenceUtil;

import static org.junit.Assert.*;

public class SettingsTest extends AppTest {

    /**
     * Held after open() so tests can check what the server stored, such as the new username.
     */
    private JsonObject me;

    /** Enters alex1. (the invitation popup closed) and opens Settings. */
    private void open(boolean canChange, boolean transfer, boolean newFeedback) {
        boot();
        me = player();
        // The flags are sent as 1 or 0; canChangeUsername drives the rename row and newFeedback
        // which screen button2 opens.
        me.addProperty("canChangeUsername", canChange ? 1 : 0);
        me.addProperty("newFeedback", newFeedback ? 1 : 0);
        // With no old worlds the diamond transfer row is hidden.
        if (!transfer) me.add("old_worlds", new JsonArray());
        device.click("btn_Enter");
        // The one-second wait lets the popup come up before back closes it.
        device.waitSeconds(1);
        device.back();
        device.click("settings");
        assertTrue(device.top() instanceof SettingsActivity);
    }

    private int count(String request) {
        int n = 0;
        // Only a prefix is compared, so the query string in a test must match the request text
        // exactly.
        for (String r : device.server.requests()) n += r.startsWith(request) ? 1 : 0;
        return n;
    }

    private int shown(String id) {
        return device.view(id).getVisibility();
    }

    @Test
    public void fillsTheRenameAndTransferRows() {
        open(true, true, false);
        assertTrue(device.texts().containsAll(java.util.List.of("English", "Alexandria", "Alexander", "Save")));
        assertEquals(View.VISIBLE, shown("newUserName"));
        assertEquals(View.VISIBLE, shown("diamond_layout"));
        // The rules link carries the player's language, here English.
        assertTrue(((android.widget.TextView) device.view("textView11")).getUrls()[0].getURL().endsWith("rules?lang=en"));
        device.click("button4");
        assertTrue(device.top() instanceof DiamondTransferActivity);
    }

    @Test
    public void aMissingLanguageFallsBackToTheAppsOwn() {
        enterPanel(() -> { });
        // The language is removed after entry, so Settings loads without one and shows English.
        player().remove("lang");
        device.click("settings");
        assertTrue(device.top() instanceof SettingsActivity);
        assertTrue(device.texts().contains("English"));
        assertTrue(((android.widget.TextView) device.view("textView11")).getUrls()[0].getURL().endsWith("rules?lang=en"));
    }

    @Test
    public void hidesTheRowsAndOpensFeedback() {
        open(false, false, true);
        assertTrue(device.texts().contains("King Name: Alexander"));
        assertEquals(View.GONE, shown("newUserName"));
        assertEquals(View.GONE, shown("diamond_layout"));
        device.click("button2");
        assertTrue(device.top() instanceof FeedbackActivity);
    }

    @Test
    public void changesTheNameOnce() {
        open(true, true, false);
        device.type("editText1", "Alexandros");
        device.click("button3");
        assertEquals(1, count("POST alex1.profile/change_username?username=Alexandros"));
        assertTrue(device.texts().contains("King Name: Alexandros"));
        assertEquals(View.GONE, shown("newUserName"));
        assertEquals("Alexandros", me.get("username").getAsString());
    }

    @Test
    public void languageIsSentAndReloadedOrCancelled() {
        open(true, true, false);
        device.click("language_layout");
        device.back();
        assertTrue(device.top() instanceof SettingsActivity);
        // Settings asks the server again when the language selector is left without a choice,
        // giving two settings requests.
        assertEquals(2, count("GET alex1.profile/settings"));
        device.click("language_layout");
        ListView list = (ListView) device.view("listView1");
        list.performItemClick(null, 1, 1);
        device.settle();
        // Picking row 1 posts Turkish and returns to the panel, so Settings reopens with Turkish
        // texts.
        assertEquals(1, count("POST alex1.profile/change_language?language=tr"));
        assertTrue(device.top() instanceof PanelActivity);
        device.click("settings");
        assertTrue(device.texts().contains("Ayarlar"));
        assertTrue(device.texts().contains("Türkçe"));
    }

    @Test
    public void boxesKeepTheirPreferencesAndMusic() {
        open(true, true, false);
        assertEquals(0L, MediaService.musicTime);
        // Each box is clicked once, turning off notifications for alex1., sounds, music and
        // animations.
        for (String box : new String[]{"checkBox1", "checkBox2", "checkBox3", "checkBox4"}) device.click(box);
        // After the four clicks musicTime is positive, having been 0 when Settings opened.
        assertTrue(MediaService.musicTime > 0);
        android.content.Context c = RuntimeEnvironment.getApplication();
        assertEquals("0", PreferenceUtil.isNotificationsAvailable(c, "alex1."));
        assertEquals("0", PreferenceUtil.isSoundsAvailable(c));
        assertEquals("0", PreferenceUtil.isMusicAvailable(c));
        assertFalse(PreferenceUtil.isAnimationsAvailable(c));
        device.back();
        device.click("settings");
        // Reopened Settings shows all four boxes unchecked, read back from the stored preferences.
        for (String box : new String[]{"checkBox1", "checkBox2", "checkBox3", "checkBox4"})
            assertFalse(((CheckBox) device.view(box)).isChecked());
        // checkBox3 is the music box: turning it back on resets musicTime to 0 and stores "1".
        device.click("checkBox3");
        assertEquals(0L, MediaService.musicTime);
        assertEquals("1", PreferenceUtil.isMusicAvailable(c));
    }

    @Test
    public void feedbackComposesToTheTeamAndLogoutReturnsToMain() {
        open(true, true, false);
        device.click("button2");
        assertTrue(device.top() instanceof ComposeMessageActivity);
        device.type("editText1", "Hello team");
        device.click("button1");
        assertEquals(1, count("POST alex1.msg/send?to_user_id=1&message=Hello team"));
        assertTrue(device.top() instanceof SettingsActivity);
        // On Settings, button1 logs out, while on the compose screen it sends.
        device.click("button1");
        assertEquals(1, count("GET alex1.login/logout"));
        assertTrue(device.top() instanceof MainActivity);
    }

    @Test
    public void expiredSessionClosesTheScreen() {
        open(true, true, false);
        android.app.Activity settings = device.top();
        // Clearing the server's sessions makes the next settings request fail, which has to finish
        // the screen.
        device.server.data().getAsJsonObject("sessions").entrySet().clear();
        device.click("language_layout");
        device.back();
        assertTrue(settings.isFinishing());
    }
}
