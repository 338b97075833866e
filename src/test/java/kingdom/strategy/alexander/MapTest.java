/*
 * Tests the map screen against the default world: tile loading around the base, conversion between
 * pixels and tiles, the travel time during a drag, tapping a city, jumping to a city or a searched
 * kingdom, and unit transfers between places. openMap is the shared entry path; it can change the
 * server's data before entering, and it waits until tiles arrive. Taps go through the
 * tile-to-pixel conversion plus the map's window offset, so they depend on MapUtil matching the
 * layout. The transfer tests check both the request path and the unit counts in the server's data
 * afterwards.
 */
package kingdom.strategy.alexander;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import kingdom.strategy.alexander.activities.ExportSelectUnitActivity;
import kingdom.strategy.alexander.activities.MapActivity;
import kingdom.strategy.alexander.activities.MapMenuActivity;
import kingdom.strategy.alexander.activities.MapPlacesActivity;
import kingdom.strategy.alexander.activities.MapSearchActivity;
import kingdom.strategy.alexander.customViews.WkTextView;
import kingdom.strategy.alexander.utils.MapUtil;
import kingdom.strategy.alexander.utils.PreferenceUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MapTest extends AppTest {

    /**
     * The default world's live data in the test server, changed by tests before entering and read
     * back afterwards.
     */
    private JsonObject world() {
        return device.server.data().getAsJsonObject("worlds").getAsJsonObject("alex1.");
    }

    private MapActivity openMap() {
        return openMap(() -> { });
    }

    /** Boots, changes the server's data as given, enters and opens the map. */
    private MapActivity openMap(Runnable change) {
        boot();
        // The change runs after boot but before entering, so the world loads with it.
        change.run();
        // The alliance invitation would pop up over the map: mark it as shown.
        for (JsonElement i : world().getAsJsonArray("invitations")) {
            i.getAsJsonObject().addProperty("shown", true);
        }
        device.click("btn_Enter");
        device.click("map");
        MapActivity map = (MapActivity) device.top();
        // Tiles come from a server reply, so the map is returned only once at least one tile
        // exists.
        waitFor(() -> !map.mapTiles.isEmpty());
        return map;
    }

    /** Taps the screen where tile (x, y) shows. */
    private void tapTile(MapActivity map, int x, int y) {
        // Converts the tile to pixels inside the map view, adds the map's window position, then
        // passes the point to device.tap as percentages of the decor view's width and height.
        List<Integer> px = MapUtil.getCoordinatesInPixels(x, y, map);
        int[] origin = new int[2];
        map.map.getLocationInWindow(origin);
        View screen = map.getWindow().getDecorView();
        device.tap(100.0 * (px.get(0) + origin[0]) / screen.getWidth(), 100.0 * (px.get(1) + origin[1]) / screen.getHeight());
    }

    private boolean requested(String prefix) {
        return device.server.requests().stream().anyMatch(r -> r.startsWith(prefix));
    }

    private List<Integer> centreTile(MapActivity map) {
        // The scroll offsets plus half the screen give the point at the screen's centre, which is
        // converted back to a tile.
        return MapUtil.getCoordinatesInUnits(map.hScroll.getScrollX() + MapActivity.screenSize.x / 2,
                map.vScroll.getScrollY() + MapActivity.screenSize.y / 2, map);
    }

    @Test
    public void mapViewDrawsTilesAroundTheBase() {
        MapActivity map = openMap();
        assertEquals(12, MapActivity.dto.base.coordinate_x);
        assertEquals(-7, MapActivity.dto.base.coordinate_y);
        // Tiles are keyed "x_y", the same form as the stored base coordinate.
        assertEquals("cn", map.mapTiles.get("12_-7").img);
        assertEquals("cl", map.mapTiles.get("14_-6").img);
        assertEquals("2", map.mapTiles.get("14_-6").pid);
        // There is one child view per loaded tile, each tagged with its key.
        assertEquals(map.mapTiles.size(), map.map.getChildCount());
        View tile = map.map.findViewWithTag("14_-6");
        List<Integer> px = MapUtil.getCoordinatesInPixels(14, -6, map);
        // A point one pixel inside the tile's view and the tile's own pixel origin both convert
        // back to (14, -6).
        assertEquals(List.of(14, -6), MapUtil.getCoordinatesInUnits(tile.getLeft() + 1, tile.getTop() + 1, map));
        assertEquals(List.of(14, -6), MapUtil.getCoordinatesInUnits(px.get(0), px.get(1), map));
        assertEquals("12_-7", PreferenceUtil.getMapBaseCoordinate(map));
        assertEquals(List.of(12, -7), centreTile(map));
    }

    @Test
    public void aDragShowsOneTravelTimeWhileMovingAndAfter() {
        // three tiles east of the base, at 60 s a tile, with a cartography that halves the time
        MapActivity map = openMap(() -> device.server.data().addProperty("cartography", 0.5));
        // The pixel width of three tiles along x.
        float dx = MapUtil.getCoordinatesInPixels(15, -7, map).get(0) - MapUtil.getCoordinatesInPixels(12, -7, map).get(0);
        long t = SystemClock.uptimeMillis();
        map.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        // Moving the finger left by dx gives 3 × 60 × 0.5 = 90 s, which convertSecondsToString
        // shows as "01:30".
        map.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300 - dx, 300, 0));
        WkTextView distance = map.findViewById(R.id.textView1);
        assertEquals("01:30", distance.getText().toString());
        map.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300 - dx, 300, 0));
        // The release keeps the same time instead of changing it.
        assertEquals("01:30", distance.getText().toString());
    }

    @Test
    public void tapOnACityOpensItsMenu() {
        MapActivity map = openMap();
        tapTile(map, 14, -6);
        MapMenuActivity menu = (MapMenuActivity) device.top();
        assertEquals("14_-6", menu.getIntent().getStringExtra("coordinate"));
        // The tap stores the tile's pid and the base's id in preferences for the menu.
        assertEquals("2", PreferenceUtil.getMapPid(menu));
        assertEquals("1", PreferenceUtil.getMapBaseID(menu));
        assertTrue(device.texts().contains("Alexander (14, -6)"));
    }

    @Test
    public void aChosenCityFliesTheMap() {
        MapActivity map = openMap();
        device.click("cities");
        MapPlacesActivity places = (MapPlacesActivity) device.top();
        ListView list = (ListView) places.findViewById(R.id.places_list);
        // Places load from the server; the list holds three places here.
        waitFor(() -> list.getCount() == 3);
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("Amphipolis"));
        // Choosing the second place closes the list, requests that city's view and centres the map
        // on it.
        list.performItemClick(null, 1, 1);
        device.settle();
        assertEquals(map, device.top());
        assertTrue(requested("GET alex1.map/view/14/-6"));
        assertEquals(List.of(14, -6), centreTile(map));
    }

    @Test
    public void aFoundKingdomFliesTheMap() {
        MapActivity map = openMap();
        device.click("search");
        assertTrue(device.top() instanceof MapSearchActivity);
        device.type("search_name", "Darius");
        // A found name returns to the map and requests the view at the kingdom's coordinate; an
        // unknown name instead stays on the search screen with a toast.
        device.click("search_button");
        assertEquals(map, device.top());
        assertTrue(requested("GET alex1.map/search?name=Darius"));
        assertTrue(requested("GET alex1.map/view/15/-9"));
    }

    @Test
    public void anUnknownNameStaysOnTheSearch() {
        openMap();
        device.click("search");
        device.type("search_name", "Atlantis");
        device.click("search_button");
        assertTrue(device.top() instanceof MapSearchActivity);
        assertEquals("No kingdom named Atlantis", ShadowToast.getTextOfLatestToast());
    }

    /** From the map, a tap on tile (x, y) and then the menu's export or import button. */
    private ExportSelectUnitActivity openTransfer(int x, int y, String button) {
        tapTile(openMap(), x, y);
        device.click(button);
        ExportSelectUnitActivity transfer = (ExportSelectUnitActivity) device.top();
        // Rows are added to R.id.dynamic after the place data arrives, so the wait ends once the
        // first row exists.
        waitFor(() -> ((ViewGroup) transfer.findViewById(R.id.dynamic)).getChildCount() > 0);
        return transfer;
    }

    /**
     * Each click on a row's plus button adds one unit of that row's type.
     */
    private void plus(ExportSelectUnitActivity transfer, int row, int times) {
        View r = ((ViewGroup) transfer.findViewById(R.id.dynamic)).getChildAt(row);
        for (int i = 0; i < times; i++) {
            r.findViewById(R.id.unit_plus).performClick();
        }
    }

    private int units(String placeId, int unit) {
        for (JsonElement p : world().getAsJsonArray("places")) {
            JsonObject o = p.getAsJsonObject();
            if (o.get("id").getAsString().equals(placeId)) {
                return o.getAsJsonArray("units").get(unit).getAsJsonObject().get("count").getAsInt();
            }
        }
        // Returns -1 when no place has that id.
        return -1;
    }

    @Test
    public void theCostFollowsTheChosenUnits() {
        ExportSelectUnitActivity transfer = openTransfer(14, -6, "menu_export");
        WkTextView cost = (WkTextView) transfer.findViewById(R.id.textView4);
        // With no units chosen, the cost is 0.
        assertEquals("Cost: 0 Gold", cost.getText().toString());
        // 10 spearmen (importance 1) and 5 horsemen (2), Pella to Amphipolis (factor sqrt(5) * 0.05): 1 + 20 * 0.1118.
        plus(transfer, 0, 10);
        // Row 2 is the horsemen row here; the formula in the comment above gives about 3.24, shown
        // as "3 Gold".
        plus(transfer, 2, 5);
        assertEquals("Cost: 3 Gold", cost.getText().toString());
    }

    @Test
    public void exportSendsUnitsToThePlace() {
        ExportSelectUnitActivity transfer = openTransfer(14, -6, "menu_export");
        plus(transfer, 0, 10);
        device.click("button3");
        assertTrue(device.top() instanceof MapMenuActivity);
        // Export sends units from the base place 1 to place 2. The counts imply 60 and 5 units of
        // the first type before: 60 − 10 = 50 and 5 + 10 = 15.
        assertTrue(requested("POST alex1.place/transfer_units/export/1/2/export"));
        assertEquals(50, units("1", 0));
        assertEquals(15, units("2", 0));
    }

    @Test
    public void importBringsUnitsFromThePlace() {
        ExportSelectUnitActivity transfer = openTransfer(14, -6, "menu_import");
        plus(transfer, 0, 2);
        device.click("button3");
        assertTrue(device.top() instanceof MapMenuActivity);
        // Import uses the same endpoint with the ids swapped, from place 2 to place 1: 60 + 2 = 62
        // and 5 − 2 = 3.
        assertTrue(requested("POST alex1.place/transfer_units/export/2/1/export"));
        assertEquals(62, units("1", 0));
        assertEquals(3, units("2", 0));
    }
}
