/*
 * Handles incoming push intents by reading the "world" and "message" extras and trimming the world
 * name. For send-error, deleted and normal message types it posts a notification whose text is
 * "world: message". sendNotification first checks a per-world preference keyed by the world name
 * plus "."; only then does it build a notification that reopens MainActivity and play a sound. The
 * wakeful intent is completed after the extras are handled, whether or not anything was posted.
 */
package kingdom.strategy.alexander.gcm;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import kingdom.strategy.alexander.R;
import kingdom.strategy.alexander.activities.MainActivity;
import kingdom.strategy.alexander.activities.SettingsActivity;
import kingdom.strategy.alexander.utils.MediaUtils;
import kingdom.strategy.alexander.utils.PreferenceUtil;

public class GcmIntentService extends IntentService {
	/**
	 * Every notification uses this one ID, so a new one replaces the previous one rather than
	 * stacking.
	 */
	public static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;
	public static final String TAG = "GCM Demo";

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		String world = extras.getString("world");
		// Drops the last character, e.g. "abc" becomes "ab". A one-character value is
		// kept whole. Null stays null and prints as "null" in the text.
		if (world!=null&&world.length()>1) {
			world=world.substring(0, world.length()-1);	
		}


		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// Empty extras skip the notification, but completeWakefulIntent below is still reached.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification(world,world+": "+extras.getString("message"));
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification(world,world+": "+extras.getString("message"));
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				sendNotification(world,world+": "+extras.getString("message"));
			}
		}
		// Releases the wake lock that GcmBroadcastReceiver took for this intent.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	@SuppressWarnings("unused")
	private boolean isAppRunning() {
		boolean res = false;
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the top activity of the most recent task and compares its package name
		// after lowercasing it.
		ComponentName componentInfo = am.getRunningTasks(1).get(0).topActivity;
		String pn = componentInfo.getPackageName();
		if (pn.toLowerCase().startsWith("kingdom.strategy.alexander")) {
			res = true;
		}
		return res;
	}

	private void sendNotification(String world,String msg) {
		// For example, world "w1" is checked under "w1."; the notification is built only when the
		// stored value equals SettingsActivity.AVAILABLE.
		if (PreferenceUtil.isNotificationsAvailable(this,world+".").equals(SettingsActivity.AVAILABLE)) {
			mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

			Intent i = new Intent(this, MainActivity.class);
			// CLEAR_TOP brings an existing MainActivity to the front and drops the activities
			// above it. NEW_TASK is required when starting an activity from a service context.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras each time.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle("Alexander")
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg)).setContentText(msg);

			mBuilder.setContentIntent(contentIntent);
			Notification notification = mBuilder.build();
			// The notification disappears once it is tapped.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			mNotificationManager.notify(NOTIFICATION_ID, notification);

			// The sound plays only when a notification was actually posted.
			MediaUtils.playNotificationSound(getApplicationContext());
		}
	}
}
