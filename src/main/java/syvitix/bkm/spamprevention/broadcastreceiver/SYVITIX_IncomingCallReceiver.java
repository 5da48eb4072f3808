/*
 * Reacts to phone-state broadcasts: for a ringing call it looks up the caller in contacts,
 * optionally shows the floating popup service, and ends the call when the number matches a prefix
 * rule or the saved blocked list. Caller details go into public static fields (number, name,
 * strippedNumber, color_code) that the popup service reads instead of getting them in an intent.
 * Preferences drive both checks: the "popup_flag" and "spam_flag" ints in the "sp" file, and the
 * "array" list. Calls are ended through rejectCall, which reaches the hidden telephony interface
 * by reflection.
 */
package syvitix.bkm.spamprevention.broadcastreceiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.android.internal.telephony.ITelephony;

import java.lang.reflect.Method;
import java.util.ArrayList;

import syvitix.bkm.spamprevention.Utils.SYVITIX_SharedPreferenceHelper;
import syvitix.bkm.spamprevention.services.SYVITIX_FloatingPopup;

public class SYVITIX_IncomingCallReceiver extends BroadcastReceiver{

    private static final String LOG_TAG = SYVITIX_IncomingCallReceiver.class.getSimpleName();
    public static String name = "";
    public static String number = "";
    public static String strippedNumber = "";
    public static int color_code;
    ITelephony telephonyService;
    ArrayList<String> blockedNumbers;

    @SuppressLint ( "MissingPermission" )
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast other than a phone-state change is logged and ignored.
        if (! "android.intent.action.PHONE_STATE".equals(intent.getAction())) {
            Log.e(LOG_TAG, String.format("SYVITIX_IncomingCallReceiver called with incorrect intent action: %s",
                    intent.getAction()));
            return;
        }
        // A failure here is only printed; the number and name are read again below from the
        // standard extra.
        try {
            number = intent.getExtras().getString("incoming_number");
            name = getContactDisplayNameByNumber(number, context);
            Log.e("AAA", number + "");

        } catch (Exception e) {
            e.printStackTrace();
        }

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        Log.d(LOG_TAG, String.format("Call state changed to %s", state));

        // Without the incoming-number extra nothing is shown or blocked.
        if (!intent.getExtras().containsKey(TelephonyManager.EXTRA_INCOMING_NUMBER)) {
            Log.i("Call receiver", "skipping intent=" + intent + ", extras=" + intent.getExtras()+" - no number was supplied");
            return;
        }
        number = intent.getExtras ( ).getString ( TelephonyManager.EXTRA_INCOMING_NUMBER );
        name = getContactDisplayNameByNumber(number, context);
        // color_code resets to 0 on each broadcast and becomes 1 only when a call is rejected
        // below; the popup shows blue for 0 and red otherwise.
        color_code = 0;

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            // A ringing broadcast with a null number returns before any popup or blocking.
            if (number == null) {
                    Log.d(LOG_TAG, "Ignoring call; for some reason every state change is doubled");
                    return;
            }
            // Call ringing
            Log.i(LOG_TAG, String.format("Incoming call from %s", number));

                blockedNumbers = SYVITIX_SharedPreferenceHelper.getArrayList(context,"array");

                // A stored "popup_flag" of 0, which is also the default when nothing is saved,
                // shows the popup; stopping first forces the service to run onCreate again and
                // re-read the static fields.
                if (SYVITIX_SharedPreferenceHelper.get_INT(context, "popup_flag", 0) == 0) {

                    Intent intent1 = new Intent(context, SYVITIX_FloatingPopup.class);

                    context.stopService(intent1);//stop it if already running
                    context.startService(intent1);//start the layout

                }

                if (SYVITIX_SharedPreferenceHelper.get_INT(context, "spam_flag", 0) == 0) {
                    strippedNumber = number;
                    if (number.contains("+")) {
                        strippedNumber = number.replace("+", "");
                    }

                    // After every '+' is removed, a number whose first digit is 0 to 5 is rejected
                    // and processing stops, so the blocked list is not consulted; e.g.
                    // "+14155550100" becomes "14155550100", starts with 1, and is rejected.
                    if (strippedNumber.startsWith("0") || strippedNumber.startsWith("1") || strippedNumber.startsWith("2") || strippedNumber.startsWith("3") || strippedNumber.startsWith("4") || strippedNumber.startsWith("5")) {
                        color_code = 1;
                        rejectCall(context, strippedNumber);
                        return;
                    }
                }
            // A null list, which Gson returns when nothing is saved under "array", skips this
            // check.
            if (blockedNumbers != null) {
                strippedNumber = number;
                for (int i = 0; i < blockedNumbers.size(); i++) {
                    // Only the "+91" prefix is removed here and matching ignores case; every equal
                    // entry calls rejectCall again, so a duplicated entry ends the call more than
                    // once.
                    if (number.contains("+91")) {
                        strippedNumber = number.replace("+91", "");
                    }
                    if (!strippedNumber.equalsIgnoreCase(blockedNumbers.get(i))) {
                        Log.i(LOG_TAG, "No blocked number matched");
                    } else {
                        color_code = 1;
                        rejectCall(context, strippedNumber);
                    }
                }
            }
        }
    }

    @SuppressLint ( "Range" )
    public String getContactDisplayNameByNumber(String number, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        // Both branches replace this placeholder; the lookup also overwrites the static name field
        // as a side effect.
        name = "Incoming call from";

        Cursor contactLookup = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (contactLookup != null && contactLookup.getCount() > 0) {
                contactLookup.moveToNext();
                // Only the first matching contact row is used.
                name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }else {
                name = "Unknown number";
            }
        } finally {
            if (contactLookup != null) {
                contactLookup.close();
            }
        }
        return name;
    }
    protected void rejectCall(@NonNull Context context, String incomingNumber) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Any failure, such as the method being absent or access being refused, is printed and the
        // call keeps ringing.
        try {
            Class c = Class.forName ( telephony.getClass ( ).getName ( ) );
            Method m = c.getDeclaredMethod ( "getITelephony" );
            m.setAccessible ( true );
            telephonyService = (ITelephony) m.invoke ( telephony );
            telephonyService.endCall();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
