package kingdom.strategy.alexander.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by MainActivity up to API 25 so that the process is kept for the push messages; it does
 * no work of its own and is not restarted once killed.
 */
public class AutoStartService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
