/*
 * Starts the app through the test base's boot() and checks that MainActivity opens showing
 * "Alexandria" with visible Worlds and Enter buttons, and that the first server request asks for
 * the active servers.
 */
package kingdom.strategy.alexander;

import android.view.View;

import kingdom.strategy.alexander.activities.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheDefaultWorldWithWorldsAndEnter() {
        assertTrue(boot() instanceof MainActivity);
        assertTrue(device.texts().contains("Alexandria"));
        assertEquals(View.VISIBLE, device.view("btn_Worlds").getVisibility());
        assertEquals(View.VISIBLE, device.view("btn_Enter").getVisibility());
        assertTrue(device.server.requests().get(0).startsWith("GET home/get_active_servers"));
    }
}
