/*
 * Plays the device's default notification sound once; any failure, such as a null Ringtone, is
 * silently ignored.
 */
package kingdom.strategy.alexander.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

public class MediaUtils {

    public static void playNotificationSound(Context context) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        }catch(Exception e){}
    }

}
