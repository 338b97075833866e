/*
 * Tests of the processes screen, a tab host whose buildings, military and trade tabs each run
 * their own child activity. openProcesses enters the panel with the given data changes, clicks
 * "process" and waits until the tab host holds the trade tab. tab() switches tabs and returns the
 * child activity now shown, and rowText builds a list row straight from the adapter to read one
 * label. The tests cover the rows of each tab, the empty-list notice across refreshes, reloading
 * when a countdown ends, and what clicking a row opens or cancels.
 */
package kingdom.strategy.alexander;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;


import kingdom.strategy.alexander.activities.ProcessesActivity;
import kingdom.strategy.alexander.activities.ProcessesMilitaryDetailsActivity;
import kingdom.strategy.alexander.activities.ViewKingdomActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProcessesTest extends AppTest {

    /** Enters the game with the data changed as given and opens the processes. */
    private ProcessesActivity openProcesses(Runnable change) {
        enterPanel(change);
        device.click("process");
        final ProcessesActivity processes = (ProcessesActivity) device.top();
        // The tests only touch the tabs once the trade spec exists, since the tab host is filled
        // after the screen starts.
        waitFor(() -> shadowOf(processes.getTabHost()).getSpecByTag("trade") != null);
        return processes;
    }

    /** Shows the tab; the device starts its activity as a child of the screen. */
    private Activity tab(ProcessesActivity processes, String tag) {
        processes.getTabHost().setCurrentTabByTag(tag);
        // Settling lets the tab's child activity start, and current() returns that child rather
        // than the top activity, which stays ProcessesActivity.
        device.settle();
        return device.current();
    }

    private static String rowText(ListView list, int position, int id) {
        // Passing null as convertView makes the adapter build a fresh row, so the text can be read
        // even when the list has never been laid out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void tabsListTheProcesses() {
        ProcessesActivity processes = openProcesses(() -> { });
        // The three tabs are visited in turn and their child activities stay alive, so each tab's
        // list can still be checked after switching away.
        Activity buildings = tab(processes, "buildings"), military = tab(processes, "military"), trade = tab(processes, "trade");
        ListView units = buildings.findViewById(R.id.listView1);
        assertEquals(1, units.getAdapter().getCount());
        assertEquals("6 spearman", rowText(units, 0, R.id.textView1));
        // The pattern accepts "05:00" or any time in the 04:5x range, which allows a few seconds
        // of countdown before the row is read.
        assertTrue(rowText(units, 0, R.id.textView2).matches("05:00|04:5\\d"));
        ListView armies = military.findViewById(R.id.listView1);
        assertEquals(2, armies.getAdapter().getCount());
        assertEquals("Army of Darius marching to Pella", rowText(armies, 1, R.id.textView1));
        ListView trades = trade.findViewById(R.id.listView1);
        assertEquals("500 gold to Amphipolis", rowText(trades, 0, R.id.textView1));
        assertTrue(rowText(trades, 0, R.id.textView2).matches("04:00|03:5\\d"));
        // On the trade tab the no-process notice is hidden because the list has rows.
        assertEquals(View.GONE, trade.findViewById(R.id.textView1).getVisibility());
    }

    @Test
    public void emptyTabsShowTheNoticeUntilARefreshBringsProcesses() {
        // The original lists are kept here so each loop pass can restore them after emptying.
        JsonObject[] full = new JsonObject[2];
        JsonObject none = JsonParser.parseString("{\"trade_mobilizations\":[],\"military_mobilizations\":[]}").getAsJsonObject();
        // The change empties building processes and both mobilization lists before entry, so every
        // tab starts out with nothing to show.
        ProcessesActivity processes = openProcesses(() -> {
            full[0] = player().getAsJsonObject("building_processes");
            full[1] = player().getAsJsonObject("processes");
            player().add("building_processes", new JsonObject());
            player().add("processes", none);
        });
        // For each tab: the notice shows, restored data plus a refresh fills the list and hides
        // the notice, the row's time changes, and emptied data plus a refresh brings the notice
        // back.
        for (String tag : new String[]{"buildings", "military", "trade"}) {
            Activity tab = tab(processes, tag);
            TextView notice = tab.findViewById(R.id.textView1);
            ListView list = tab.findViewById(R.id.listView1);
            assertEquals(View.VISIBLE, notice.getVisibility());
            assertEquals("There is no ongoing process", notice.getText().toString());
            player().add("building_processes", full[0]);
            player().add("processes", full[1]);
            processes.refreshPage();
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            assertEquals(View.GONE, notice.getVisibility());
            // Only the military tab sets a row click listener; the buildings and trade rows are
            // not clickable.
            assertEquals(tag.equals("military"), list.getOnItemClickListener() != null);
            String time = rowText(list, 0, R.id.textView2);
            // A changed time text shows that the rows count down on their own after a refresh.
            waitFor(() -> !rowText(list, 0, R.id.textView2).equals(time));
            player().add("building_processes", new JsonObject());
            player().add("processes", none);
            processes.refreshPage();
            waitFor(() -> list.getAdapter().getCount() == 0);
            assertEquals(View.VISIBLE, notice.getVisibility());
        }
    }

    @Test
    public void countdownReachingZeroReloads() {
        // A trade with one second left reaches zero almost at once, which has to trigger a second
        // request for the process index.
        ProcessesActivity processes = openProcesses(() -> player().getAsJsonObject("processes").getAsJsonArray("trade_mobilizations")
                .get(0).getAsJsonObject().getAsJsonObject("info").addProperty("time_left", 1));
        tab(processes, "trade");
        waitFor(() -> device.server.requests().stream().filter(r -> r.startsWith("GET alex1.processes/index")).count() >= 2);
    }

    @Test
    public void foreignArmyOpensItsKingdom() {
        ProcessesActivity processes = openProcesses(() -> { });
        ListView armies = tab(processes, "military").findViewById(R.id.listView1);
        // Row 1 holds Darius's army, which opens Darius's kingdom rather than army details.
        armies.performItemClick(null, 1, 1);
        device.settle();
        assertTrue(device.top() instanceof ViewKingdomActivity);
        assertTrue(device.texts().contains("Darius"));
    }

    @Test
    public void ownArmyOpensItsDetails() {
        ProcessesActivity processes = openProcesses(() -> { });
        ListView armies = tab(processes, "military").findViewById(R.id.listView1);
        // Row 0 holds the player's own army, whose details list 40 spearmen.
        armies.performItemClick(null, 0, 0);
        device.settle();
        assertTrue(device.top() instanceof ProcessesMilitaryDetailsActivity);
        assertTrue(device.texts().contains("Army of Alexander"));
        ListView units = device.top().findViewById(R.id.listView1);
        assertEquals("spearman", rowText(units, 0, R.id.textView1));
        assertEquals("40", rowText(units, 0, R.id.textView2));
    }

    @Test
    public void cancellingAnArmySendsItHome() {
        ProcessesActivity processes = openProcesses(() -> { });
        ListView armies = tab(processes, "military").findViewById(R.id.listView1);
        armies.performItemClick(null, 0, 0);
        device.settle();
        // Cancelling sends mobilization 501 home, shows "Returning home" and disables the button
        // so the army cannot be cancelled twice.
        device.click("button1");
        assertTrue(device.server.requests().stream().anyMatch(r -> r.startsWith("GET alex1.mobilizing/cancel_mobilization/501")));
        assertTrue(device.texts().contains("Returning home"));
        assertFalse(device.view("button1").isEnabled());
    }
}
