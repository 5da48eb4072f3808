/*
 * Drives the main activity through Robolectric on a made-up device. It checks the call log, the
 * block form, the switches, the caller extras, the country search, the auto-start dialog and what
 * tapping a call log row does. Before each test, host() fixes the timezone, grants every
 * permission, allows overlays and installs an empty device; the test then opens the activity
 * through open(). Several tests also ring the incoming-call receiver and read its static results,
 * so block entries and flags written here are read back there.
 */
package syvitix.bkm.spamprevention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TimeZone;

import syvitix.bkm.spamprevention.Model.SYVITIX_CountryModel;
import syvitix.bkm.spamprevention.Utils.SYVITIX_PermissionHelper;
import syvitix.bkm.spamprevention.Utils.SYVITIX_SharedPreferenceHelper;
import syvitix.bkm.spamprevention.broadcastreceiver.SYVITIX_IncomingCallReceiver;
import syvitix.bkm.spamprevention.broadcastreceiver.SYVITIX_IncomingCallReceiverTest;
import syvitix.bkm.spamprevention.services.SYVITIX_FloatingPopup;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class SYVITIX_MainActivityTest {

    /**
     * Same four permissions, in the same order, that the activity asks for; the permissions test
     * compares the requested list against this order.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
    Application app = RuntimeEnvironment.getApplication();
    SYVITIX_DeviceData data;

    @Before
    public void host() {
        // UTC keeps the formatted call times the same on every machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        shadowOf(app).grantPermissions(PERMISSIONS);
        // With overlays allowed, askPermissions starts no settings screen, so started-activity
        // checks only see what the test triggers.
        ShadowSettings.setCanDrawOverlays(true);
        // A fresh provider for each test; builder calls add rows before open so that the first
        // load sees them.
        data = SYVITIX_DeviceData.install();
    }

    SYVITIX_MainActivity open(Intent intent) {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A null intent opens the app as the launcher would; a given intent supplies extras. setup
        // runs the lifecycle through resume, after which rows can be looked up.
        return Robolectric.buildActivity(SYVITIX_MainActivity.class, intent == null ? launcher : intent).setup().get();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static View row(SYVITIX_MainActivity activity, int list, int position) {
        // A position that has no laid-out holder gives null, which fails here with a
        // NullPointerException.
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void opensWithTheCallLogNewestFirst() {
        data.call("+919876543210", 1700000000000L, CallLog.Calls.INCOMING_TYPE)
                .call("+15551234", 1700000060000L, CallLog.Calls.OUTGOING_TYPE)
                .contact("9876543210", "Asha");
        // The second call is later, so it is row 0. The first call's number shows without +91 and
        // matches the contact stored in that form, and an unmatched number shows the fallback
        // name.
        SYVITIX_MainActivity activity = open(null);
        View newest = row(activity, R.id.rv_call_log, 0);
        assertEquals(Arrays.asList("Unknown number", "+15551234", "14 Nov, 2023 10:14 PM", "Outgoing Call"),
                Arrays.asList(text(newest, R.id.c_name), text(newest, R.id.c_number), text(newest, R.id.c_time), text(newest, R.id.c_type)));
        View older = row(activity, R.id.rv_call_log, 1);
        assertEquals(Arrays.asList("Asha", "9876543210", "Incoming Call"),
                Arrays.asList(text(older, R.id.c_name), text(older, R.id.c_number), text(older, R.id.c_type)));
        assertEquals(R.drawable.outgoing, shadowOf(((ImageView) newest.findViewById(R.id.ic_type)).getDrawable()).getCreatedFromResId());

        RecyclerView list = activity.findViewById(R.id.rv_call_log);
        // Binding item 1 into the same holder checks that the icon is replaced rather than kept
        // from the earlier bind.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1);
        assertEquals(R.drawable.incoming, shadowOf(((ImageView) newest.findViewById(R.id.ic_type)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void permissionsAreAskedAndTheCallLogLoadsOnceGranted() {
        // Everything is denied and overlays are refused, so all four permissions are requested and
        // the overlay settings screen starts.
        shadowOf(app).denyPermissions(PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(false);
        data.call("+15551234", 1700000000000L, CallLog.Calls.MISSED_TYPE);
        SYVITIX_MainActivity activity = open(null);
        assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
        // No rows, because the first load returned early without READ_CALL_LOG.
        assertEquals(0, activity.callLogAdapter.getItemCount());

        shadowOf(app).grantPermissions(PERMISSIONS);
        // The callback ignores the results array, so four zeros do; the reload then finds the one
        // call.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[4]);
        assertEquals(1, activity.callLogAdapter.getItemCount());
    }

    @Test
    public void blockingANumberWithACountryRejectsItsCalls() {
        SYVITIX_MainActivity activity = open(null);
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        // The spam switch starts checked; one click saves spam_flag 1, so only the block list can
        // make the ring below red.
        activity.findViewById(R.id.sw_spam).performClick();
        ((EditText) activity.findViewById(R.id.et_number)).setText("7700900123");
        activity.findViewById(R.id.btn_block).performClick();
        // Idling runs the RecyclerView's posted update, so row 0 of the block list exists.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("+447700900123", text(row(activity, R.id.rv_blocked, 0), R.id.txt));
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.et_number));
        SYVITIX_IncomingCallReceiverTest.ring(app, "+447700900123");
        // 1 is the red code the receiver records for a rejected call.
        assertEquals(1, SYVITIX_IncomingCallReceiver.color_code);
    }

    @Test
    public void blockWithAnEmptyNumberSavesNothing() {
        open(null).findViewById(R.id.btn_block).performClick();
        assertEquals(app.getString(R.string.enter_number), ShadowToast.getTextOfLatestToast());
        // Neither the static list nor preferences change: nothing is stored under "array".
        assertTrue(SYVITIX_MainActivity.num_list.isEmpty());
        assertNull(SYVITIX_SharedPreferenceHelper.getArrayList(app, "array"));
    }

    @Test
    public void deleteRemovesTheEntryForGood() {
        // The block list is kept as a JSON array string in the default shared preferences, which
        // the activity reads back at creation.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("array", "[\"111\",\"222\"]").commit();
        row(open(null), R.id.rv_blocked, 0).findViewById(R.id.ic_delete).performClick();
        assertEquals(Arrays.asList("222"), SYVITIX_MainActivity.num_list);
        // Dropping the static list shows that the second open restores it from preferences alone.
        SYVITIX_MainActivity.num_list = null;
        SYVITIX_MainActivity again = open(null);
        assertEquals(Arrays.asList("222"), SYVITIX_MainActivity.num_list);
        assertEquals("222", text(row(again, R.id.rv_blocked, 0), R.id.txt));
    }

    @Test
    public void switchesChangeWhatTheReceiverDoes() {
        SYVITIX_MainActivity activity = open(null);
        assertTrue(((Switch) activity.findViewById(R.id.sw_popup)).isChecked());
        // Unchecking popup saves popup_flag 1 and checking out saves out_flag 1; with the popup
        // off, the ring starts no service.
        activity.findViewById(R.id.sw_popup).performClick();
        activity.findViewById(R.id.sw_out).performClick();
        assertNull(SYVITIX_IncomingCallReceiverTest.ring(app, "9876543210"));
        assertEquals(1, SYVITIX_SharedPreferenceHelper.get_INT(app, "out_flag", 0));
        // A new activity reads the saved flag, so the popup switch stays off.
        assertFalse(((Switch) open(null).findViewById(R.id.sw_popup)).isChecked());
    }

    @Test
    public void popupExtrasAreShown() {
        Intent intent = new Intent(app, SYVITIX_MainActivity.class).putExtra("number", "+15551234").putExtra("name", "Asha").putExtra("code", 1);
        SYVITIX_MainActivity activity = open(intent);
        TextView caller = activity.findViewById(R.id.tv_caller);
        assertEquals("Asha\n+15551234", caller.getText().toString());
        assertEquals(app.getColor(R.color.red), caller.getCurrentTextColor());
        assertEquals("+15551234", text(caller.getRootView(), R.id.et_number));
    }

    @Test
    public void searchNarrowsTheCountries() {
        SYVITIX_MainActivity activity = open(null);
        ((EditText) activity.findViewById(R.id.et_search)).setText("UNITED");
        Spinner spinner = activity.findViewById(R.id.spinner);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("United States", ((SYVITIX_CountryModel) spinner.getAdapter().getItem(0)).getM_name());
        ((EditText) activity.findViewById(R.id.et_search)).setText("");
        assertEquals(5, spinner.getAdapter().getCount());
    }

    @Test
    public void autoStartIsAskedUntilAllowed() {
        open(null);
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        // Deny only shows a toast, so the next open builds a new dialog.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.auto_start_denied), ShadowToast.getTextOfLatestToast());

        open(null);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(first, second);
        // Allow stores the flag and opens the app details screen.
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new SYVITIX_PermissionHelper(app).getAutoStartEnabled());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        open(null);
        // The third open shows no dialog, so the latest one is still the second.
        assertSame(second, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Opens the app with one call in the log, taps it, and returns the activity that the tap started. */
    Intent tap(String number) {
        // A new provider holding only this call is installed before opening, so row 0 holds the
        // given number.
        data = SYVITIX_DeviceData.install().call(number, 1700000000000L, CallLog.Calls.INCOMING_TYPE);
        View row = row(open(null), R.id.rv_call_log, 0);
        // Activities started while opening are cleared so that only the tap's result is returned;
        // started services are not cleared.
        shadowOf(app).clearNextStartedActivities();
        row.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    void assertPopup(int color_code) {
        // getNextStartedService takes the service off the queue, so each call checks the next one
        // in turn.
        assertEquals(SYVITIX_FloatingPopup.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(color_code, SYVITIX_IncomingCallReceiver.color_code);
    }

    @Test
    public void tapOpensThePopupByNumber() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("array", "[\"9876543210\"]").commit();
        // With out_flag at its default 0 none of these taps starts an activity. The popup code
        // follows the receiver's rules: red for the spam number, blue for the ordinary one, red
        // for the +91 form of the blocked entry.
        assertNull(tap("+15551234"));
        assertPopup(1);
        assertNull(tap("0222333444"));
        assertPopup(0);
        assertNull(tap("+919876543210"));
        assertPopup(1);
    }

    @Test
    public void tapDialsWithTheGrant() {
        // A plain ten-digit number dials with tel: data even with out_flag 0, and opens the blue
        // popup.
        assertEquals("tel:9123456789", tap("9123456789").getDataString());
        assertPopup(0);

        SYVITIX_SharedPreferenceHelper.save_INT(app, "out_flag", 1);
        // With out_flag 1 the tap places an ACTION_CALL and starts no popup service.
        assertEquals(Intent.ACTION_CALL, tap("+15551234").getAction());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        // Without CALL_PHONE neither flag value starts an activity; the last check covers both
        // taps, since tap never clears started services.
        assertNull(tap("9123456789"));
        SYVITIX_SharedPreferenceHelper.save_INT(app, "out_flag", 0);
        assertNull(tap("9123456789"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
