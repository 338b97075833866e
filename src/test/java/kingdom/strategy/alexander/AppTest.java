package kingdom.strategy.alexander;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.JsonObject;

import java.util.function.BooleanSupplier;

import kingdom.strategy.alexander.activities.PanelActivity;
import kingdom.strategy.alexander.activities.ViewAllianceInvitationsPopupActivity;
import kingdom.strategy.alexander.activities.WkApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Device;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: a device stand-in booting the app against a fresh game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h760dp")
public abstract class AppTest {

    protected Device device;

    @Before
    public void newDevice() {
        WkApplication.lastWorld = null;
        WkApplication.map_coord = null;
        device = new Device();
    }

    /** Lets the last replies arrive, closes the screens (their timers stop) and stops the server. */
    @After
    public void stopServer() {
        device.settle();
        for (int i = device.stack.size() - 1; i >= 0; i--) {
            if (i == device.stack.size() - 1) {
                device.stack.get(i).controller.pause().stop();
            }
            device.stack.get(i).controller.destroy();
        }
        device.stopServer();
    }

    /** Launches MainActivity against the stand-in's default data file. */
    protected Activity boot() {
        return device.boot("stubs/server/world.json");
    }

    /** The registered player of the default world in the server stand-in's live data. */
    protected JsonObject player() {
        return device.server.data().getAsJsonObject("worlds").getAsJsonObject("alex1.").getAsJsonObject("players").getAsJsonObject("101");
    }

    /** Settles until the given screen is on top (some screens open after a delayed reload). */
    protected void until(Class<?> screen) {
        waitFor(() -> {
            device.settle();
            return screen.isInstance(device.top());
        });
    }

    /** Enters the default world with the server's data changed as given, and closes Persia's invitation that the panel shows. */
    protected void enterPanel(Runnable change) {
        boot();
        change.run();
        device.click("btn_Enter");
        until(ViewAllianceInvitationsPopupActivity.class);
        device.back();
        until(PanelActivity.class);
    }

    /** Runs the main looper until the condition holds (replies are posted to it), at most ten seconds. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
