/*
 * Tests the incoming-call receiver by sending it the phone-state broadcast and then reading its
 * static color_code and name. ring is shared with the main activity tests. Each case sets
 * preferences first, because the receiver reads the block list and the popup and spam flags from
 * them. The last case checks that the caller service registers its receiver on start and drops it
 * on destroy.
 */
package syvitix.bkm.spamprevention.broadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import syvitix.bkm.spamprevention.Utils.SYVITIX_SharedPreferenceHelper;
import syvitix.bkm.spamprevention.services.SYVITIX_FloatingPopup;

@RunWith(RobolectricTestRunner.class)
public class SYVITIX_IncomingCallReceiverTest {

    Application app = RuntimeEnvironment.getApplication();

    /** Rings the number through the PHONE_STATE broadcast and returns the service it started, if any. */
    public static Intent ring(Application app, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        // The broadcast is queued on the main looper; idling delivers it before the started
        // service is read.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the receiver started no service; reading it also takes that entry off the
        // queue.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void spamNumberIsRejectedAndShowsThePopup() {
        // With default flags this number counts as spam: code 1, the popup starts, and with no
        // contact the name is the fallback text.
        Intent started = ring(app, "+15551234");
        assertEquals(1, SYVITIX_IncomingCallReceiver.color_code);
        assertEquals(SYVITIX_FloatingPopup.class.getName(), started.getComponent().getClassName());
        assertEquals("Unknown number", SYVITIX_IncomingCallReceiver.name);
    }

    @Test
    public void blockedNumberIsRejectedWhereverItStandsInTheList() {
        // The blocked entry sits in the middle of the list, and the rung number carries a +91 that
        // the saved form lacks.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("array", "[\"111\",\"9876543210\",\"222\"]").commit();
        ring(app, "+919876543210");
        assertEquals(1, SYVITIX_IncomingCallReceiver.color_code);
    }

    @Test
    public void ordinaryNumberGetsTheBluePopup() {
        Intent started = ring(app, "9876543210");
        assertEquals(0, SYVITIX_IncomingCallReceiver.color_code);
        assertEquals(SYVITIX_FloatingPopup.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void flagsTurnThePopupAndTheSpamRuleOff() {
        // Flag 1 turns each rule off: no popup service starts, and the number is no longer red.
        SYVITIX_SharedPreferenceHelper.save_INT(app, "popup_flag", 1);
        SYVITIX_SharedPreferenceHelper.save_INT(app, "spam_flag", 1);
        assertNull(ring(app, "+15551234"));
        assertEquals(0, SYVITIX_IncomingCallReceiver.color_code);
    }

    @Test
    public void anotherActionDoesNothing() {
        // The preset 5 shows that the receiver never writes the code for an intent without the
        // phone-state action.
        SYVITIX_IncomingCallReceiver.color_code = 5;
        new SYVITIX_IncomingCallReceiver().onReceive(app, new Intent(app, SYVITIX_IncomingCallReceiver.class));
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(5, SYVITIX_IncomingCallReceiver.color_code);
    }

    @Test
    public void callerServiceHoldsItsReceiverWhileItRuns() {
        Intent callReceived = new Intent("android.provider.Telephony.CALL_RECEIVED");
        // startCommand with flags 0 and start id 1 runs onStartCommand after create.
        ServiceController<SYVITIX_CallerService> service = Robolectric.buildService(SYVITIX_CallerService.class).create().startCommand(0, 1);
        // While the service runs, exactly one receiver listens for CALL_RECEIVED; destroy must
        // unregister it.
        assertEquals(1, shadowOf(app).getReceiversForIntent(callReceived).size());
        service.destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(callReceived).size());
    }
}
