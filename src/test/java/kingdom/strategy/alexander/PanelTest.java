/*
 * Robolectric tests of the panel screen, which the main screen's Enter button opens, run against a
 * fake server whose JSON data each test edits before entering. The player() override boots first
 * and empties the alex1. invitation list so the popup stays off the panel. enter() clicks Enter
 * and waits until the panel is on top with its diamond label filled, text() reads labels by view
 * id, and tests then check labels, logged server requests and activity results. resetBilling puts
 * back an empty billing inventory after each test, so a purchase added in one test cannot reach
 * the next.
 */
package kingdom.strategy.alexander;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.Inventory;
import com.android.vending.billing.Purchase;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import kingdom.strategy.alexander.activities.CastleActivity;
import kingdom.strategy.alexander.activities.GameTutorialActivity;
import kingdom.strategy.alexander.activities.PanelActivity;
import kingdom.strategy.alexander.utils.IABUtil;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PanelTest extends AppTest {

    @Override
    protected JsonObject player() {
        // Booting comes first so the edits below and in each test land in the data the server will
        // serve on entry.
        boot();
        device.server.data().getAsJsonObject("worlds").getAsJsonObject("alex1.").add("invitations", new JsonArray());
        return super.player();
    }

    private void enter() {
        device.click("btn_Enter");
        // The labels are filled only after the server replies, so reading them before the diamond
        // count is set would give empty texts.
        waitFor(() -> device.top() instanceof PanelActivity && ((TextView) device.view("wktv_diamonds")).length() > 0);
    }

    private String text(String id) {
        return ((TextView) device.view(id)).getText().toString();
    }

    @After
    public void resetBilling() {
        // The inventory is a static field shared by all tests, so it has to be replaced after each
        // one.
        IabHelper.inventory = new Inventory();
    }

    @Test
    public void showsTheReplyAndTogglesTheProtection() {
        JsonObject p = player();
        p.getAsJsonObject("resources").addProperty("gold", 10000);
        // A protection of 3600 seconds reads as "1:00:.." before the first tick and as "59:.."
        // after it, which is why both starts are accepted below.
        p.addProperty("protection_mode", "3600");
        enter();
        assertEquals("50", text("wktv_diamonds"));
        // Large amounts are shortened: 10000 gold shows as "10K", and the seeded food and wood
        // show with one decimal as "3.1K" and "2.8K".
        assertEquals("10K", text("wktv_golds"));
        assertEquals("3.1K", text("wktv_food"));
        assertEquals("2.8K", text("wktv_wood"));
        assertEquals("120", text("wktv_age_point"));
        assertEquals(device.top().getColor(R.color.tile_red), ((TextView) device.view("wktv_golds")).getCurrentTextColor());
        // The count of last actions is either 1 or 2 out of 2, depending on the seeded data at the
        // moment of reading.
        assertTrue(text("wktv_last_actions").matches("[12]/2: .*"));
        String left = text("textView10");
        // Reading the label again two seconds later and getting a different text shows that the
        // countdown is ticking rather than fixed.
        device.waitSeconds(2);
        assertTrue(left.trim().startsWith("59:") || left.trim().startsWith("1:00:"));
        assertFalse(left.equals(text("textView10")));
        // The first click on the countdown shows the description and the second hides it again.
        device.click("textView10");
        assertEquals(View.VISIBLE, device.view("wklo_protection_desc").getVisibility());
        assertTrue(text("wktv_protection_description").startsWith("Protection mode"));
        device.click("textView10");
        assertEquals(View.GONE, device.view("wklo_protection_desc").getVisibility());
    }

    @Test
    public void aProcessEndingAddsAgePoints() {
        // A building process with two seconds left ends during the four-second wait, which moves
        // age points from 120 to 122 and hides its progress image.
        player().getAsJsonObject("building_processes").getAsJsonObject("barracks").addProperty("remainingTime", 2);
        enter();
        device.waitSeconds(4);
        assertEquals("122", text("wktv_age_point"));
        assertEquals(View.GONE, device.view("progressImage6").getVisibility());
    }

    @Test
    public void tapOnTheCastleOpensIt() {
        player();
        enter();
        // The point (20, 30) is expected to fall on the castle in the panel layout.
        device.tap(20, 30);
        assertTrue(device.top() instanceof CastleActivity);
        assertTrue(device.texts().contains("Castle"));
    }

    @Test
    public void logoutClosesThePanel() {
        player();
        enter();
        Activity panel = device.top();
        device.menu("panel_logout");
        assertTrue(device.server.requests().contains("GET alex1.login/logout"));
        // Logging out sends the logout request, ends the panel with RESULT_OK and removes it from
        // the top.
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());
        assertFalse(device.top() instanceof PanelActivity);
    }

    @Test
    public void tutorialHandsEndTutorialBack() {
        // A single step marked isLast, so one tap on the tutorial ends it; with tutorial data
        // present, Enter opens the tutorial instead of the panel.
        JsonArray steps = JsonParser.parseString("[{\"step\":1,\"isLast\":1,\"type\":\"button\",\"id\":\"process\",\"text\":\"Your work\"}]").getAsJsonArray();
        player().add("tutorial", steps);
        device.click("btn_Enter");
        assertTrue(device.top() instanceof GameTutorialActivity);
        assertTrue(device.texts().contains("Your work"));
        device.click("tutorial_root");
        assertTrue(device.top() instanceof PanelActivity);
        assertTrue(device.server.requests().contains("GET alex1.panel/index?end_tutorial=1"));
    }

    @Test
    public void purchaseHandedInReachesThePaymentRoute() throws Exception {
        // The pending purchase sits in the static inventory before entry, so the panel finds it on
        // its first load and posts it to the payment route.
        IabHelper.inventory.addPurchase(new Purchase("inapp", "{\"orderId\":\"o-1\",\"productId\":\"diamond_100\"}", "sig"));
        player();
        enter();
        // The purchase of diamond_100 raises the diamond count from 50 to 150 once the server has
        // credited it.
        waitFor(() -> text("wktv_diamonds").equals("150"));
        assertTrue(device.server.requests().stream().anyMatch(r -> r.startsWith("POST alex1.payment/googleplay_payment.php") && r.contains("user_id=101")));
        assertFalse(IABUtil.isAnyConsumedPurchaseExist(device.top()));
        // After the server has taken it, the purchase is consumed and removed from the inventory,
        // and the fake server keeps order o-1 in its payments.
        assertFalse(IabHelper.inventory.hasPurchase("diamond_100"));
        assertTrue(device.server.data().get("payments").toString().contains("o-1"));
    }
}
