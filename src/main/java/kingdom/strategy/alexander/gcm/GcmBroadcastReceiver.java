/*
 * The receiver and the service share the static map of wake locks, keyed by an id carried as an
 * intent extra. onReceive must run before completeWakefulIntent for the same intent, and both
 * methods synchronize on the map.
 */
package kingdom.strategy.alexander.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Receives a push message and hands it to GcmIntentService, holding a wake lock until the service
 * calls completeWakefulIntent.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String EXTRA_WAKE_LOCK_ID = "kingdom.strategy.alexander.wakelockid";
    /**
     * Entries live from onReceive until completeWakefulIntent removes them.
     */
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int nextId = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent).setComponent(new ComponentName(context.getPackageName(), GcmIntentService.class.getName()));
        synchronized (wakeLocks) {
            // Ids start at 1, so the default 0 that completeWakefulIntent reads from an intent
            // without the extra never finds a lock.
            int id = nextId++;
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            // When the service cannot be started, no lock is taken and the result code is left
            // unset.
            if (context.startService(service) == null) {
                return;
            }
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "alexander:gcm");
            // Not reference counted, so one release frees it, and the 60-second timeout lets it
            // lapse even if the service never calls back.
            lock.setReferenceCounted(false);
            lock.acquire(60 * 1000);
            wakeLocks.put(id, lock);
        }
        setResultCode(Activity.RESULT_OK);
    }

    /** Releases the wake lock that onReceive took for this intent; false when there was none. */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        synchronized (wakeLocks) {
            PowerManager.WakeLock lock = wakeLocks.get(id);
            if (lock == null) {
                return false;
            }
            lock.release();
            wakeLocks.remove(id);
            return true;
        }
    }
}
