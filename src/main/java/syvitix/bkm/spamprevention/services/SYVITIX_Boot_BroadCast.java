/*
 * On boot completion, schedules a repeating alarm that starts the caller service, then starts both
 * the notification service and the caller service directly. startServiceByAlarm also runs a
 * five-minute countdown whose finish sets a one-shot alarm broadcasting to the incoming-call
 * receiver a minute later.
 */
package syvitix.bkm.spamprevention.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import syvitix.bkm.spamprevention.broadcastreceiver.SYVITIX_CallerService;
import syvitix.bkm.spamprevention.broadcastreceiver.SYVITIX_IncomingCallReceiver;

public class SYVITIX_Boot_BroadCast extends BroadcastReceiver {
    Context mContext;


    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        PreferenceManager.getDefaultSharedPreferences(context);

        // Only the boot-completed action does anything; other broadcasts are ignored.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) ) {
            startServiceByAlarm(context);
            Log.e("XXX", "onReceive: start on boot");
            Intent intent1 = new Intent(context, SYVITIX_CallerService.class);
            // From API 26 a background start must use startForegroundService; the notification
            // service then calls startForeground in its refresh loop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, SYVITIX_RecieverService.class));
                context.startForegroundService(intent1);
            }else {
                context.startService(new Intent(context, SYVITIX_RecieverService.class));
                context.startService(intent1);
            }
        }

    }

    private void startServiceByAlarm(Context context) {

        AlarmManager alarmService = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent Myintent = new Intent(context, SYVITIX_CallerService.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so a new schedule
        // replaces the earlier one instead of adding a second.
        PendingIntent pendingService = PendingIntent.getService(context, 0, Myintent, PendingIntent.FLAG_UPDATE_CURRENT);
        long triggerTime = System.currentTimeMillis();
        Toast.makeText(context, "Start service use repeat alarm. ",Toast.LENGTH_LONG).show();
        Log.d("XXX", "Start service use repeat alarm. ");

        // Fires first at the current time and then every 20000 ms; each firing calls startService,
        // so the caller service's onStartCommand swaps in a new receiver every 20 seconds.
        alarmService.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, 20000, pendingService);
        // With a 300000 ms total and a 60000 ms interval, onTick logs about once a minute and
        // onFinish runs after five minutes.
        CountDownTimer c = new CountDownTimer(300000, 60000) {

            @Override
            public void onTick(long millisUntilFinished) {
                Log.e("CCC", "onTick: "+millisUntilFinished);
            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(context, SYVITIX_IncomingCallReceiver.class);
                // FLAG_CANCEL_CURRENT drops any pending intent still outstanding, and
                // FLAG_ONE_SHOT lets this one fire only once.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);

                long when = System.currentTimeMillis() + 60000;        // After 1 min
                // API 23 and later can fire while the device idles, API 19 to 22 need setExact for
                // exact timing, and older versions use set.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    alarmService.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, when, pendingIntent);
                } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmService.setExact(AlarmManager.RTC_WAKEUP, when, pendingIntent);
                } else {
                    alarmService.set(AlarmManager.RTC_WAKEUP, when, pendingIntent);
                }
            }
        };
        c.start();
    }

}
