/*
 * UI tests of the alliance and embassy screens. Each test enters the default world against the
 * test server, then reads screens, list adapters, the server's recorded requests and the player's
 * data. enter leaves the invitation popup on top, so tests that need the panel press back first.
 * Several tests check both the screen and the server's data after an action, such as the alliance
 * id after an acceptance or a removed following.
 */
package kingdom.strategy.alexander;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import kingdom.strategy.alexander.activities.PanelActivity;
import kingdom.strategy.alexander.activities.AllianceActivity;
import kingdom.strategy.alexander.activities.EmbassyNewsActivity;
import kingdom.strategy.alexander.activities.UserNewsActivity;
import kingdom.strategy.alexander.activities.ViewAllianceInvitationsActivity;
import kingdom.strategy.alexander.activities.ViewAllianceInvitationsPopupActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AllianceTest extends AppTest {

    /** Enters the game; the panel shows Persia's invitation first. */
    private void enter() {
        // Each test starts from a new device and fresh server data, both set up by AppTest.
        boot();
        device.click("btn_Enter");
        until(ViewAllianceInvitationsPopupActivity.class);
    }

    /**
     * Builds the row through the adapter with no recycled view, so its child views can be read or
     * clicked even off screen.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void acceptingAnInvitationLandsOnTheAlliance() {
        enter();
        // button1 on the popup accepts the invitation; the server's player record then carries
        // alliance id "9".
        device.click("button1");
        assertTrue(device.top() instanceof AllianceActivity);
        assertEquals("9", player().get("alliance_id").getAsString());
        ListView titles = device.top().findViewById(R.id.listView1);
        assertEquals("Welcome", titles.getAdapter().getItem(0));
        // On the player's own alliance button1 is visible, whereas a foreign alliance hides it.
        assertEquals(View.VISIBLE, device.view("button1").getVisibility());
    }

    @Test
    public void aForeignAllianceShowsNoTitlesAndNoInvitations() {
        enter();
        // A tap on textView3 in the popup opens an alliance other than the player's own, which has
        // no forum titles.
        device.view("textView3").performClick();
        // settle lets the screen's load reply arrive before the list is read.
        device.settle();
        assertTrue(device.top() instanceof AllianceActivity);
        assertEquals(0, ((ListView) device.top().findViewById(R.id.listView1)).getAdapter().getCount());
        assertTrue(device.texts().contains("No forum titles"));
        assertEquals(View.GONE, device.view("button1").getVisibility());
    }

    @Test
    public void anAuthorizedCancelReloadsTheListWithoutIt() {
        enter();
        device.back();
        until(PanelActivity.class);
        // Opens the player's own alliance, whose first title differs from the one shown after an
        // acceptance.
        device.click("alliance");
        ListView titles = device.top().findViewById(R.id.listView1);
        assertEquals("War plans", titles.getAdapter().getItem(0));
        device.click("button1");
        assertTrue(device.top() instanceof ViewAllianceInvitationsActivity);
        ListView invitations = device.top().findViewById(R.id.listView1);
        assertEquals(1, invitations.getAdapter().getCount());
        View row = row(invitations, 0);
        assertEquals("Leonidas", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
        // The row's own button cancels invitation 31; the screen then reloads with an empty list
        // and its notice.
        row.findViewById(R.id.button1).performClick();
        device.settle();
        assertTrue(device.server.requests().stream().anyMatch(r -> r.startsWith("GET alex1.alliance/cancel_invitation/31")));
        invitations = device.top().findViewById(R.id.listView1);
        assertEquals(0, invitations.getAdapter().getCount());
        assertTrue(device.texts().contains("There are no invitations"));
    }

    @Test
    public void aFollowedKingdomsNewsAndItsRemoval() {
        enter();
        device.back();
        until(PanelActivity.class);
        device.click("embassy_news");
        assertTrue(device.top() instanceof EmbassyNewsActivity);
        assertEquals(3, ((ListView) device.top().findViewById(R.id.listView1)).getAdapter().getCount());
        ListView followings = device.top().findViewById(R.id.listView2);
        assertEquals("Darius", followings.getAdapter().getItem(0));
        // Clicking the first following opens that kingdom's news, which has two items here.
        followings.performItemClick(null, 0, 0);
        device.settle();
        assertTrue(device.top() instanceof UserNewsActivity);
        ListView news = device.top().findViewById(R.id.listView1);
        assertEquals(2, news.getAdapter().getCount());
        assertEquals("Darius attacked Leonidas", ((TextView) row(news, 0).findViewById(R.id.textView1)).getText().toString());
        // button1 on the news screen returns to the embassy with one following left, and id 102 is
        // gone from the server's list.
        device.click("button1");
        assertTrue(device.top() instanceof EmbassyNewsActivity);
        followings = device.top().findViewById(R.id.listView2);
        assertEquals(1, followings.getAdapter().getCount());
        assertEquals("Leonidas", followings.getAdapter().getItem(0));
        assertFalse(player().getAsJsonArray("followings").toString().contains("102"));
    }

    @Test
    public void anEmptyEmbassyShowsItsNotices() {
        enter();
        // Followings are emptied after entering, so the embassy screen loads them empty; the news
        // list is hidden and both notices show.
        player().add("followings", new JsonArray());
        device.back();
        until(PanelActivity.class);
        device.click("embassy_news");
        assertTrue(device.texts().contains("You follow no kingdom"));
        assertTrue(device.texts().contains("No embassy news"));
        assertEquals(View.GONE, device.view("listView1").getVisibility());
    }
}
