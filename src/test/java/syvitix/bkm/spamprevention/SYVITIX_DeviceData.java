/*
 * Serves made-up call log and contacts rows to code that queries the content resolver in tests.
 * install registers one instance for both authorities, the builder methods fill its in-memory
 * rows, and query picks the table by the URI's authority. Writes are no-ops, so the data only
 * changes through call and contact.
 */
package syvitix.bkm.spamprevention;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The host's part for the tests and the start: the device's call log and contacts, registered with
 * Robolectric's content-resolver shadow. Each query gets a fresh cursor.
 */
public class SYVITIX_DeviceData extends ContentProvider {

    final ArrayList<Object[]> calls = new ArrayList<>();
    final HashMap<String, String> contacts = new HashMap<>();

    public static SYVITIX_DeviceData install() {
        SYVITIX_DeviceData data = new SYVITIX_DeviceData();
        ShadowContentResolver.registerProviderInternal(CallLog.AUTHORITY, data);
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, data);
        return data;
    }

    public SYVITIX_DeviceData call(String number, long date, int type) {
        // The date is stored as a Long: the sort below casts it back, and the cursor gives it out
        // as text or as a number, whichever is asked for.
        calls.add(new Object[]{number, date, type});
        return this;
    }

    public SYVITIX_DeviceData contact(String number, String name) {
        contacts.put(number, name);
        return this;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            MatrixCursor cursor = new MatrixCursor(new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE});
            // The rows are copied so sorting never reorders the stored list; only the exact order
            // "date DESC" sorts, and any other order returns insertion order.
            ArrayList<Object[]> rows = new ArrayList<>(calls);
            if ((CallLog.Calls.DATE + " DESC").equals(sortOrder)) {
                rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
            }
            rows.forEach(cursor::addRow);
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
        // Contacts match the URI's last segment exactly, so a number stored without +91 is found
        // only when the lookup uses that form; the cursor has zero or one row.
        if (contacts.containsKey(uri.getLastPathSegment())) {
            cursor.addRow(new Object[]{contacts.get(uri.getLastPathSegment())});
        }
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
