/*
 * Keeps the app running as a foreground service with an ongoing notification. onCreate builds the
 * notification's content intent, creates channel "1" on API 26 and later, and registers the
 * callReceiver field for a telephony action; onStartCommand then starts a Handler loop that
 * rebuilds the notification and calls startForeground every second until onDestroy removes the
 * callbacks.
 */
package syvitix.bkm.spamprevention.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import syvitix.bkm.spamprevention.R;
import syvitix.bkm.spamprevention.broadcastreceiver.SYVITIX_CallerService;
import syvitix.bkm.spamprevention.broadcastreceiver.SYVITIX_IncomingCallReceiver;

public class SYVITIX_RecieverService extends Service {

    /**
     * Created while the service is being constructed on the main thread, so the refresh loop runs
     * on that thread.
     */
    Handler handler = new Handler();
    Context context;
    SYVITIX_IncomingCallReceiver callReceiver;
    IntentFilter theFilter;
    Intent intent;
    private static final String ACTION = "android.intent.action.DATE_CHANGED";
    Notification notification;
    PendingIntent pendingIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A zero delay runs the first refresh right away, so startForeground follows promptly
        // after a startForegroundService call.
        handler.postDelayed(refreshNotification, 0);
        return START_STICKY;
    }

    // Refreshes the foreground notification every second
    private Runnable refreshNotification = new Runnable() {
        public void run() {
            updateNotification();
            // Reposting itself makes the loop endless; only removeCallbacks in onDestroy stops it.
            handler.postDelayed(this, 1000);
        }
    };

    public void updateNotification() {

        // setOnlyAlertOnce keeps the every-second rebuild from sounding or vibrating again.
        notification = new NotificationCompat.Builder(this, "1")
                .setContentTitle(getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle().bigText("Service is Enabled"))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .build();

        // Reusing id 2 replaces the same notification each second instead of adding new ones.
        startForeground(2, notification);

    }

    @Override


    public void onCreate() {

        super.onCreate();

        context = this;

        intent = new Intent(this, SYVITIX_CallerService.class);


        pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);

        theFilter = new IntentFilter();

        /** System Defined Broadcast */
        theFilter.addAction("android.provider.Telephony.CALL_RECEIVED");

        // Runs before any refresh, so channel "1" used by the builder exists on API 26 and later.
        createNotificationChannel();

        this.registerReceiver(this.callReceiver, this.theFilter);


    }
    public void onDestroy() {

        Toast.makeText(this, "destroyed", Toast.LENGTH_SHORT).show();
        // Without this the handler would keep rebuilding the notification and calling
        // startForeground after the service is destroyed.
        handler.removeCallbacks(refreshNotification);

        super.onDestroy();

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "1";
            String name = getString(R.string.app_name);
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("none");
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
