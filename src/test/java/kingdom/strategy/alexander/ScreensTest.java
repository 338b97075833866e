/*
 * Tests of single screens, opened from the panel or launched directly. enter() boots, removes the
 * alex1. invitations and enters the panel; open() starts a screen from the top activity and
 * settles; pick() clicks a list row. count() tallies logged requests by route and parameters, and
 * shown() joins all visible texts with newlines, so a test can check that two texts appear one
 * after the other. The tests cover world and language choice, messaging, diamond transfer,
 * tutorial steps and the content or title of other screens.
 */
package kingdom.strategy.alexander;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kingdom.strategy.alexander.activities.*;
import kingdom.strategy.alexander.db.WkDatabase;
import kingdom.strategy.alexander.utils.LanguageUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ScreensTest extends AppTest {

    private Activity enter() {
        boot();
        // no alliance invitation, so no popup covers the panel
        device.server.data().getAsJsonObject("worlds").getAsJsonObject("alex1.").add("invitations", new JsonArray());
        device.click("btn_Enter");
        assertTrue(device.top() instanceof PanelActivity);
        return device.top();
    }

    private Activity open(Class<?> cls) {
        // Starting from the top activity stacks the new screen above the current one.
        device.top().startActivity(new Intent(device.top(), cls));
        device.settle();
        return device.top();
    }

    private void pick(int position) {
        ListView list = (ListView) device.view("listView1");
        // With a null view the click goes straight to the list's item click listener, and settling
        // lets any screen it starts come up.
        list.performItemClick(null, position, position);
        device.settle();
    }

    /** How many logged requests start with the given method and route and carry all the given params. */
    private int count(String request, String... params) {
        int n = 0;
        for (String r : device.server.requests()) {
            // A request counts when it is exactly the route or the route followed by "?", so "POST
            // alex1.msg/send" matches "POST alex1.msg/send?to_user_id=1&message=hello team" but no
            // longer route. Params only need to appear somewhere, in any order.
            boolean all = r.equals(request) || r.startsWith(request + "?");
            for (String p : params) {
                all &= r.contains(p);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    private String shown() {
        return String.join("\n", device.texts());
    }

    @Test
    public void worldSelectorStoresThePickedWorld() {
        boot();
        device.click("btn_Worlds");
        assertTrue(device.top() instanceof WorldSelectorActivity);
        assertTrue(shown().contains("Babylon"));
        // Row 1 is the second world, alex2., which is stored before returning to the main screen.
        pick(1);
        assertEquals("alex2.", PreferenceUtil.getWorld(RuntimeEnvironment.getApplication()));
        assertTrue(device.top() instanceof MainActivity);
        assertTrue(shown().contains("Babylon"));
    }

    @Test
    public void languageChangeReloadsTheWords() {
        enter();
        open(SettingsActivity.class);
        device.click("language_layout");
        assertTrue(device.top() instanceof LanguageSelectorActivity);
        // Row 1 is Turkish; the word table is reloaded after the click returns, so the test waits
        // until "worlds" reads "Dünyalar".
        pick(1);
        WkDatabase db = new WkDatabase(RuntimeEnvironment.getApplication());
        waitFor(() -> "Dünyalar".equals(LanguageUtil.getValue(db.db, "worlds", "")));
        device.settle();
        // The change is posted once, and the server list is fetched again in the new language.
        assertEquals(1, count("POST alex1.profile/change_language", "language=tr"));
        assertEquals(1, count("GET home/get_active_servers/1", "language=tr"));
        assertEquals("tr", LanguageUtil.getLanguage(RuntimeEnvironment.getApplication()));
        assertTrue(device.top() instanceof PanelActivity);
    }

    @Test
    public void composeSendsTheMessage() {
        enter();
        open(SettingsActivity.class);
        device.click("button2");
        assertTrue(device.top() instanceof ComposeMessageActivity);
        assertTrue(shown().contains("RAMSES TEAM"));
        device.type("editText1", "hello team");
        device.click("button1");
        assertEquals(1, count("POST alex1.msg/send", "to_user_id=1", "message=hello team"));
        // The fake server puts the message in the inbox of player 1, the team account.
        JsonObject team = device.server.data().getAsJsonObject("worlds").getAsJsonObject("alex1.").getAsJsonObject("players").getAsJsonObject("1");
        assertEquals("hello team", team.getAsJsonArray("inbox").get(0).getAsJsonObject().get("message").getAsString());
        assertTrue(device.top() instanceof SettingsActivity);
    }

    @Test
    public void diamondTransferAsksOnlyOnce() {
        enter();
        open(SettingsActivity.class);
        device.click("button4");
        assertTrue(device.top() instanceof DiamondTransferActivity);
        assertTrue(shown().contains("Athens (old)"));
        // The same row is picked twice, yet only one transfer request may be sent.
        pick(0);
        pick(0);
        assertEquals(1, count("GET alex1.diamond/transfer/alex0."));
        assertEquals("40 diamonds moved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutorialShowsStepsAndEndsOnce() {
        // Each step in tutorial_params gives four values joined by "_": for step 1, "10_20_30_40"
        // gives left margin 10 and height 40, and for step 2, "5_6_70_80" gives width 70.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameTutorialActivity.class)
                .putExtra("tutorial_json", "[{\"step\":1,\"text\":\"First\"},{\"step\":2,\"text\":\"Second\"}]")
                .putExtra("tutorial_params", "1=10_20_30_40 2=5_6_70_80")
                .putExtra("tutorial_activity", "PanelActivity");
        device.launch(intent, -1);
        assertTrue(shown().contains("First"));
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) device.view("tutorial_rect").getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(40, lp.height);
        assertFalse(GameTutorialActivity.isTutorialEnd());
        device.view("tutorial_root").performClick();
        assertTrue(shown().contains("Second"));
        assertEquals(70, device.view("tutorial_rect").getLayoutParams().width);
        device.view("tutorial_root").performClick();
        assertTrue(device.top().isFinishing());
        // Reading the end flag clears it, so it is true once and false on the next read.
        assertTrue(GameTutorialActivity.isTutorialEnd());
        assertFalse(GameTutorialActivity.isTutorialEnd());
    }

    @Test
    public void feedbackListsTheTopics() {
        enter();
        open(FeedbackActivity.class);
        assertTrue(shown().contains("Bugs\nTell us what went wrong"));
        assertTrue(shown().contains("Ideas\nWhat should we add?"));
    }

    @Test
    public void bonusShowsTheGiftAndChests() {
        enter();
        open(BonusActivity.class);
        assertTrue(shown().contains("500 gold\n300 wood\n5 diamonds"));
    }

    @Test
    public void campaignShowsTextTimeAndSoldiers() {
        enter();
        open(CampaignActivity.class);
        assertTrue(shown().contains("Raiders camp near Pella. Defend your land!"));
        assertTrue(shown().contains("raider: 20"));
    }

    @Test
    public void kingdomInfoShowsAgeGainsAndNextAge() {
        enter();
        open(KingdomInfoActivity.class);
        assertTrue(shown().contains("Bronze Age"));
        assertTrue(shown().contains("100"));
        assertTrue(shown().contains("Food: +120"));
        assertTrue(shown().contains("500 age points"));
    }

    @Test
    public void leaderboardShowsPlaceAndResults() {
        enter();
        open(LeaderboardActivity.class);
        assertTrue(shown().contains("2. Alexander (120)"));
        assertTrue(shown().contains("1. Darius [Persia]  300"));
    }

    @Test
    public void logsListTheReports() {
        enter();
        open(LogsActivity.class);
        assertTrue(shown().contains("2024-05-01 10:00\nVictory at Olynthus"));
        assertTrue(shown().contains("Spies of Darius were caught"));
    }

    @Test
    public void marketListsOthersSells() {
        enter();
        open(MarketActivity.class);
        assertTrue(shown().contains("1000 wood - 20 (Darius)"));
        assertTrue(shown().contains("800 food - 12 (Leonidas)"));
    }

    @Test
    public void titleScreensOpenWithTheirTitle() {
        // Each entry pairs a screen class with the title its launched screen must show.
        Object[][] screens = {{MilitaryActivity.class, "Military"}, {InboxActivity.class, "Inbox"}, {TasksActivity.class, "Tasks"},
                {ViewChallengeWorldActivity.class, "Challenge World"}, {CastleActivity.class, "Castle"}, {AcademyActivity.class, "Academy"},
                {WorkshopActivity.class, "Siege Workshop"}, {VillageActivity.class, "Village"}, {BarrackActivity.class, "Barracks"},
                {CityWallActivity.class, "City Wall"}, {PanelTutorialActivity.class, "Tutorial"}};
        // Failures are collected rather than asserted one by one, so a single run reports every
        // screen that failed, along with the texts it showed.
        List<String> missing = new ArrayList<String>();
        for (Object[] s : screens) {
            device.launch(new Intent(RuntimeEnvironment.getApplication(), (Class<?>) s[0]), -1);
            // Checking the exact class also catches a screen that redirects to another activity on
            // launch.
            if (!(device.top().getClass() == s[0] && device.texts().contains(s[1]))) {
                missing.add(s[1] + ": " + device.texts());
            }
        }
        assertEquals(Collections.emptyList(), missing);
    }
}
