/*
 * Drives the diamond and bonus-store screens against the player data that player() returns.
 * Helpers enter the game panel after a Runnable changes that data, then click through to
 * DiamondActivity and StoreActivity. The tests check four things: a diamond package ends in a
 * toast with no payment request, a bonus purchase lowers the diamonds, a refused purchase changes
 * nothing, and a bonus running out makes the panel load again.
 */
package kingdom.strategy.alexander;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import kingdom.strategy.alexander.activities.DiamondActivity;
import kingdom.strategy.alexander.activities.StoreActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StoreTest extends AppTest {

    /**
     * Reads the count from the player JSON, the same data the tests change before a purchase.
     */
    private int diamonds() {
        return player().getAsJsonObject("resources").get("diamond").getAsInt();
    }

    /** Enters the game with the data changed as given and opens the diamonds screen. */
    private void openDiamonds(Runnable change) {
        enterPanel(change);
        device.click("diamond");
        assertTrue(device.top() instanceof DiamondActivity);
    }

    private ListView openStore(Runnable change) {
        openDiamonds(change);
        device.click("button1");
        assertTrue(device.top() instanceof StoreActivity);
        return device.top().findViewById(R.id.listView1);
    }

    /**
     * Asks the adapter for the row with no view to reuse, so a row can be read without the list
     * laying it out first.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aDiamondPurchaseEndsUnpaid() {
        openDiamonds(() -> { });
        LinearLayout packages = (LinearLayout) device.view("layout1");
        assertEquals(DiamondActivity.packagesNames.length, packages.getChildCount());
        // The billing helper used here answers every purchase as cancelled by the user, so no
        // payment request goes out and the count stays at 50.
        packages.getChildAt(0).performClick();
        device.settle();
        assertEquals("The purchase was not completed; nothing was paid", ShadowToast.getTextOfLatestToast());
        assertFalse(device.server.requests().stream().anyMatch(r -> r.contains("payment/")));
        assertEquals(50, diamonds());
    }

    @Test
    public void buyingABonusStartsIt() {
        ListView bonuses = openStore(() -> { });
        assertEquals(4, bonuses.getAdapter().getCount());
        assertEquals("20 Diamonds", text(row(bonuses, 0), R.id.textView2));
        row(bonuses, 0).findViewById(R.id.button1).performClick();
        device.settle();
        // The first row's price of 20 comes off 50, leaving 30.
        assertEquals(30, diamonds());
        bonuses = device.top().findViewById(R.id.listView1);
        assertTrue(text(row(bonuses, 0), R.id.textView2).startsWith("2"));
    }

    @Test
    public void aRefusedPurchaseChangesNothing() {
        ListView bonuses = openStore(() -> { });
        // Drops the diamonds to 10 once the store is open, below the 50 that the fourth row asks.
        player().getAsJsonObject("resources").addProperty("diamond", 10);
        row(bonuses, 3).findViewById(R.id.button1).performClick();
        device.settle();
        assertTrue(device.server.requests().stream().anyMatch(r -> r.startsWith("GET alex1.shop/perform/productionbonus/all")));
        assertEquals(10, diamonds());
        bonuses = device.top().findViewById(R.id.listView1);
        assertEquals("50 Diamonds", text(row(bonuses, 3), R.id.textView2));
    }

    @Test
    public void aBonusReachingZeroReloads() {
        openStore(() -> {
            // Gives the player an active gold bonus with the value 1 before the store opens, so
            // that it soon reaches zero.
            JsonObject active = new JsonObject();
            active.addProperty("gold", 1);
            player().add("active_bonuses", active);
        });
        final long before = panelLoads();
        waitFor(() -> panelLoads() > before);
    }

    private long panelLoads() {
        // Only requests equal to this exact text are counted, so waiting for the count to grow
        // catches each new panel load.
        return device.server.requests().stream().filter(r -> r.equals("GET alex1.panel/index")).count();
    }
}
