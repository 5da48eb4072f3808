/*
 * Service that, on every start, registers a fresh anonymous receiver for the
 * "android.provider.Telephony.CALL_RECEIVED" action and keeps it until destroyed; the boot
 * receiver's repeating alarm starts it again and again.
 */
package syvitix.bkm.spamprevention.broadcastreceiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

public class SYVITIX_CallerService extends Service {
    Context context;
    SYVITIX_IncomingCallReceiver callReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start replaces the receiver, so the earlier one is unregistered first.
        if (callReceiver != null) {
            unregisterReceiver(callReceiver);
        }
        // The anonymous subclass overrides onReceive, so the parent's call-blocking logic does not
        // run for this receiver; it only logs.
        callReceiver = new SYVITIX_IncomingCallReceiver() {

            @Override

            public void onReceive(Context context, Intent intent) {
                Log.e("AAA", "worked");

            }

        };
        IntentFilter fil = new IntentFilter();
        fil.addAction("android.provider.Telephony.CALL_RECEIVED");
        registerReceiver(callReceiver, fil);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(callReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
