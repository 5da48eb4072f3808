/*
 * Builds the main screen at creation. It loads the saved block list into the shared static list,
 * wires the block list and call log lists, fills the country spinner and binds the three flag
 * switches. It then shows any caller extras, asks for missing permissions and the overlay grant,
 * and offers the auto-start dialog. Every add or delete of a blocked number changes num_list,
 * saves it under "array" and only then refreshes the adapter. The call log is loaded into
 * callLogModels at start and again after any permission answer, because loadCallLog checks
 * READ_CALL_LOG itself.
 */
package syvitix.bkm.spamprevention;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import syvitix.bkm.spamprevention.Adapter.SYVITIX_BlockedContactAdapter;
import syvitix.bkm.spamprevention.Adapter.SYVITIX_CallLogAdapter;
import syvitix.bkm.spamprevention.Adapter.SYVITIX_CustomAdapter;
import syvitix.bkm.spamprevention.Interfaces.SYVITIX_DeleteInterface;
import syvitix.bkm.spamprevention.Model.SYVITIX_CallLogModel;
import syvitix.bkm.spamprevention.Model.SYVITIX_CountryModel;
import syvitix.bkm.spamprevention.Utils.SYVITIX_PermissionCallBack;
import syvitix.bkm.spamprevention.Utils.SYVITIX_PermissionHelper;
import syvitix.bkm.spamprevention.Utils.SYVITIX_SharedPreferenceHelper;

/**
 * The main screen: the settings switches, the form that adds a number to the block list, the block
 * list and the call log. The popup's "more" opens it with the extras number, name and code.
 */
public class SYVITIX_MainActivity extends Activity implements SYVITIX_DeleteInterface, SYVITIX_PermissionCallBack {

    /**
     * The block list, saved under "array"; the receiver and both adapters read the same entries.
     */
    public static ArrayList<String> num_list;
    /**
     * Asked together under request code 1; only the ones not yet granted are requested, and the
     * callback reloads the call log whatever the answer.
     */
    String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_CONTACTS, Manifest.permission.CALL_PHONE};
    /**
     * Emptied and refilled only by loadCallLog, which then notifies the call log adapter.
     */
    ArrayList<SYVITIX_CallLogModel> callLogModels = new ArrayList<>();
    /**
     * Filled once in setCountries from the three resource arrays; the spinner adapter also
     * receives the names array.
     */
    ArrayList<SYVITIX_CountryModel> countryModels = new ArrayList<>();
    SYVITIX_CallLogAdapter callLogAdapter;
    SYVITIX_BlockedContactAdapter blockedContactAdapter;
    SYVITIX_CustomAdapter customAdapter;
    SYVITIX_PermissionHelper permissionHelper;
    Spinner spinner;
    EditText et_number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.syvitix_activity_main);

        // Runs on every creation, so whatever the static list held is replaced by what was last
        // saved; null means nothing was saved yet, and an empty list is used so that add and
        // remove still work.
        num_list = SYVITIX_SharedPreferenceHelper.getArrayList(this, "array");
        if (num_list == null) {
            num_list = new ArrayList<>();
        }

        RecyclerView rv_blocked = findViewById(R.id.rv_blocked);
        rv_blocked.setLayoutManager(new LinearLayoutManager(this));
        // The activity implements the delete interface, so delete taps on blocked rows come back
        // to onDeleteClick.
        blockedContactAdapter = new SYVITIX_BlockedContactAdapter(this, this);
        rv_blocked.setAdapter(blockedContactAdapter);

        RecyclerView rv_call_log = findViewById(R.id.rv_call_log);
        rv_call_log.setLayoutManager(new LinearLayoutManager(this));
        callLogAdapter = new SYVITIX_CallLogAdapter(this, callLogModels);
        rv_call_log.setAdapter(callLogAdapter);

        spinner = findViewById(R.id.spinner);
        // Must be found before showCaller, which writes the caller's number into it, and before
        // the block button can run blockNumber.
        et_number = findViewById(R.id.et_number);
        setCountries();

        // The third argument is the stored value that means off: popup and spam are on while their
        // flag is 0, the default, and the outgoing option is on only when its flag is 1.
        setSwitch(R.id.sw_popup, "popup_flag", 1);
        setSwitch(R.id.sw_spam, "spam_flag", 1);
        setSwitch(R.id.sw_out, "out_flag", 0);

        findViewById(R.id.btn_block).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blockNumber();
            }
        });

        showCaller();
        askPermissions();

        permissionHelper = new SYVITIX_PermissionHelper(this);
        // The dialog appears on every creation until allow is tapped, which stores the flag; deny
        // stores nothing.
        if (!permissionHelper.getAutoStartEnabled()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.auto_start_message)
                    .setPositiveButton(R.string.allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onAutoStartPermissionGranted();
                        }
                    })
                    .setNegativeButton(R.string.deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            onAutoStartPermissionDenied();
                        }
                    })
                    .show();
        }
    }

    // The countries come from three resource arrays that go together by index.
    private void setCountries() {
        String[] names = getResources().getStringArray(R.array.country_names);
        String[] codes = getResources().getStringArray(R.array.country_codes);
        TypedArray flags = getResources().obtainTypedArray(R.array.country_flags);
        // The loop runs over names, so codes and flags need at least as many entries; a flag entry
        // that is not a resource yields 0.
        for (int i = 0; i < names.length; i++) {
            countryModels.add(new SYVITIX_CountryModel(flags.getResourceId(i, 0), codes[i], names[i]));
        }
        // Recycled once every id is read; the models keep plain ints, not the typed array.
        flags.recycle();
        customAdapter = new SYVITIX_CustomAdapter(this, countryModels, names);
        spinner.setAdapter(customAdapter);

        ((EditText) findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke re-filters the spinner's countries; per the tests, an empty query
                // brings them all back.
                customAdapter.filter(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    // Each flag is saved as 0 or 1; "off" is the value that an unchecked switch writes.
    private void setSwitch(int id, final String key, final int off) {
        Switch aSwitch = findViewById(id);
        // Example: popup has off 1 and an unset key reads 0, so its switch starts checked;
        // out_flag has off 0, so it starts unchecked.
        aSwitch.setChecked(SYVITIX_SharedPreferenceHelper.get_INT(this, key, 0) != off);
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Checked writes 1 - off and unchecked writes off: unchecking popup saves 1, and
                // checking out also saves 1.
                SYVITIX_SharedPreferenceHelper.save_INT(SYVITIX_MainActivity.this, key, isChecked ? 1 - off : off);
            }
        });
    }

    // Saves the entry in the form that the receiver and the call log adapter compare with: "+91"
    // is removed, other codes keep their "+".
    private void blockNumber() {
        // Only surrounding spaces are dropped; inner characters stay as typed.
        String number = et_number.getText().toString().trim();
        SYVITIX_CountryModel country = (SYVITIX_CountryModel) spinner.getSelectedItem();
        // An empty field or no selected country shows a toast and leaves both the list and
        // preferences untouched.
        if (number.isEmpty() || country == null) {
            Toast.makeText(this, R.string.enter_number, Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: code 44 with 7700900123 gives +447700900123; code 91 with 9876543210 gives
        // +919876543210, then 9876543210. The replace acts on every "+91" in the joined text.
        num_list.add(("+" + country.getM_code() + number).replace("+91", ""));
        // Saved before the adapter is notified, so the stored list and the shown one match after
        // each add.
        SYVITIX_SharedPreferenceHelper.saveArrayList(this, num_list, "array");
        blockedContactAdapter.notifyDataSetChanged();
        et_number.setText("");
    }

    @Override
    public void onDeleteClick(int position) {
        // position indexes num_list directly, so it has to match the blocked adapter's current
        // rows; an out-of-range value throws.
        num_list.remove(position);
        SYVITIX_SharedPreferenceHelper.saveArrayList(this, num_list, "array");
        blockedContactAdapter.notifyDataSetChanged();
    }

    // Opened from the popup's "more": the caller is shown in the popup's colour and the number is
    // put into the form so that it can be blocked.
    private void showCaller() {
        Bundle bundle = getIntent().getExtras();
        // Without extras or without a number the caption stays hidden and the form stays empty;
        // name and code are read only when a number is present.
        if (bundle == null || bundle.getString("number") == null) {
            return;
        }
        TextView tv_caller = findViewById(R.id.tv_caller);
        tv_caller.setVisibility(View.VISIBLE);
        // A missing name prints as "null", since string concatenation turns null into that text.
        tv_caller.setText(bundle.getString("name") + "\n" + bundle.getString("number"));
        // Code 1 picks red; any other value, including a missing code read as 0, picks blue.
        tv_caller.setTextColor(getResources().getColor(bundle.getInt("code") == 1 ? R.color.red : R.color.blue));
        et_number.setText(bundle.getString("number"));
    }

    private void askPermissions() {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            // Request code 1 is not checked in the callback. loadCallLog runs right below and
            // loads now only if the read permission was already granted.
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), 1);
        }
        loadCallLog();

        // The overlay grant exists from Android M on; below that, or once it is granted, no
        // settings screen opens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The request code and results are ignored; loadCallLog rechecks the grant, so a denial
        // leaves the list as it was.
        loadCallLog();
    }

    // Reads the device's call log, newest first, once READ_CALL_LOG is granted.
    private void loadCallLog() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Cleared first so that the second load, after a permission answer, does not append
        // duplicates.
        callLogModels.clear();
        Cursor cursor = getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE},
                null, null, CallLog.Calls.DATE + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                callLogModels.add(new SYVITIX_CallLogModel(
                        cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER)),
                        cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)),
                        getCallType(cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE)))));
            }
            cursor.close();
        }
        // Also reached when the query returned no cursor, so the adapter is told about the cleared
        // list either way.
        callLogAdapter.notifyDataSetChanged();
    }

    private String getCallType(int type) {
        switch (type) {
            case CallLog.Calls.INCOMING_TYPE:
                return "Incoming";
            case CallLog.Calls.OUTGOING_TYPE:
                return "Outgoing";
            case CallLog.Calls.MISSED_TYPE:
                return "Missed";
            case CallLog.Calls.REJECTED_TYPE:
                return "Rejected";
            default:
                // Any other type, such as voicemail or blocked, becomes null.
                return null;
        }
    }

    @Override
    public void onAutoStartPermissionGranted() {
        // The flag is stored first, so later creations skip the dialog; then the app's details
        // screen opens.
        permissionHelper.setAutoStartEnabled(true);
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
    }

    @Override
    public void onAutoStartPermissionDenied() {
        // Nothing is stored, so the dialog comes back on the next creation.
        Toast.makeText(this, R.string.auto_start_denied, Toast.LENGTH_LONG).show();
    }
}
