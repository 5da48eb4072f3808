/*
 * Lists call-log entries as RecyclerView rows showing the contact name, the number without "+91",
 * the call type with its icon and the formatted call time, and decides what a tap on a row does. A
 * tap reads the "out_flag" preference: when it is non-zero the stored number is dialed directly;
 * otherwise the number is classified and the result is written into the static number, name and
 * color_code fields of SYVITIX_IncomingCallReceiver before the SYVITIX_FloatingPopup service is
 * started. Those fields are set before each service start on that path. Contact names come from
 * the PhoneLookup provider, queried on every bind and on every tap.
 */
package syvitix.bkm.spamprevention.Adapter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import syvitix.bkm.spamprevention.Model.SYVITIX_CallLogModel;
import syvitix.bkm.spamprevention.SYVITIX_MainActivity;
import syvitix.bkm.spamprevention.R;
import syvitix.bkm.spamprevention.Utils.SYVITIX_SharedPreferenceHelper;
import syvitix.bkm.spamprevention.broadcastreceiver.SYVITIX_IncomingCallReceiver;
import syvitix.bkm.spamprevention.services.SYVITIX_FloatingPopup;

public class SYVITIX_CallLogAdapter extends RecyclerView.Adapter<SYVITIX_CallLogAdapter.Holder> {

    Context mContext;
    ArrayList<SYVITIX_CallLogModel> callLogModels;
    /**
     * Holds the last name produced by getContactDisplayNameByNumber; the local variable of the
     * same name in onBindViewHolder shadows it.
     */
    String name ;

    public SYVITIX_CallLogAdapter(Context mContext, ArrayList<SYVITIX_CallLogModel> callLogModels) {
        this.mContext = mContext;
        this.callLogModels = callLogModels;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.syvitix_call_log_items,parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        int width = mContext.getResources().getDisplayMetrics().widthPixels;

        LinearLayout.LayoutParams ctype_params = new LinearLayout.LayoutParams(50 * width / 1080,50 * width / 1080);
        holder.ic_type.setLayoutParams(ctype_params);
        LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(110 * width / 1080,110 * width / 1080);
        holder.icon.setLayoutParams(icon_params);
        LinearLayout.LayoutParams list_line_params = new LinearLayout.LayoutParams(1028 * width / 1080,3 * width / 1080);
        holder.list_line.setLayoutParams(list_line_params);


        // Both the lookup and the displayed number drop every occurrence of "+91", e.g.
        // "+919876543210" becomes "9876543210", and a contacts query runs each time a row is
        // bound.
        String name = getContactDisplayNameByNumber(callLogModels.get(position).getCall_number().replace("+91",""),mContext);
        holder.c_name.setText(name);
        holder.c_number.setText(callLogModels.get(position).getCall_number().replace("+91",""));


        Calendar c = Calendar.getInstance();
        c.add(Calendar.MILLISECOND, TimeZone.getDefault().getOffset(c.getTimeInMillis()));

        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy hh:mm a", Locale.getDefault());

        // The stored call date is read as epoch milliseconds and must be a decimal string, or
        // Long.parseLong throws NumberFormatException; the pattern renders day, abbreviated month,
        // year and 12-hour time with an AM/PM marker in the default locale.
        long d = Long.parseLong(callLogModels.get(position).getCall_date());
        Date date= new Date(d);
        Log.e("AAA", "onBindViewHolder: "+sdf.format(date));


        String dateT = sdf.format(date);
        holder.c_time.setText(dateT);


         // A null type is shown as an incoming call with the incoming icon; any other type is
         // shown with " Call" appended, e.g. "Missed" becomes "Missed Call".
         if (callLogModels.get(position).getCall_type() == null){
            holder.c_type.setText("Incoming Call");
            holder.ic_type.setImageResource(R.drawable.incoming);
        }
         else {
             holder.c_type.setText(callLogModels.get(position).getCall_type() + " Call");
         }

        // "outgoing" and "missed", in any letter case, set their own icon; any other type gets the
        // incoming icon, so a recycled row never keeps the icon of its previous entry.
        if (callLogModels.get(position).getCall_type()!= null){
            if (callLogModels.get(position).getCall_type().equalsIgnoreCase("outgoing")){
                holder.ic_type.setImageResource(R.drawable.outgoing);
            } else if (callLogModels.get(position).getCall_type().equalsIgnoreCase("missed")){
                holder.ic_type.setImageResource(R.drawable.missed_call);
            } else {
                holder.ic_type.setImageResource(R.drawable.incoming);
            }
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With out_flag at its default of 0 the tap is classified below; any other value
                // skips straight to dialing.
                if (SYVITIX_SharedPreferenceHelper.get_INT(mContext,"out_flag",0) == 0) {

                    String number = callLogModels.get(position).getCall_number();

                    // Only "+91" is removed here, so other "+" numbers keep their prefix, e.g. a
                    // number starting "+44" is unchanged and then matches the "+4" check below.
                    if (number.startsWith("+91") || number.startsWith("+")) {

                        number = callLogModels.get(position).getCall_number().replace("+91","");
                    }


                    // Numbers left starting with "+0" to "+5" get color_code 1 and the popup
                    // without dialing; the receiver fields hold the unmodified stored number, not
                    // the trimmed one.
                    if (number.startsWith("+0") || number.startsWith("+1") || number.startsWith("+2") || number.startsWith("+3") || number.startsWith("+4") || number.startsWith("+5")) {


                        SYVITIX_IncomingCallReceiver.number = callLogModels.get(position).getCall_number();
                        SYVITIX_IncomingCallReceiver.name = getContactDisplayNameByNumber(SYVITIX_IncomingCallReceiver.number, mContext);
                        SYVITIX_IncomingCallReceiver.color_code = 1;
                        mContext.startService(new Intent(mContext, SYVITIX_FloatingPopup.class));

                    } else {

                        // Numbers with a leading 0 get color_code 0 and the popup without dialing,
                        // and a null or empty looked-up name is replaced by "Unknown Number".
                        if (number.startsWith("0")) {

                            SYVITIX_IncomingCallReceiver.number = callLogModels.get(position).getCall_number();
                            SYVITIX_IncomingCallReceiver.name = getContactDisplayNameByNumber(SYVITIX_IncomingCallReceiver.number, mContext);
                            if (SYVITIX_IncomingCallReceiver.name == null || SYVITIX_IncomingCallReceiver.name.equals("")){
                                SYVITIX_IncomingCallReceiver.name = "Unknown Number";
                            }
                            SYVITIX_IncomingCallReceiver.color_code = 0;
                            mContext.startService(new Intent(mContext, SYVITIX_FloatingPopup.class));

                        } else {

                            // The blocked-list check uses the number with "+91" removed, so
                            // num_list entries match only in that form; a match sets color_code 1
                            // and shows the popup without placing a call.
                            if (SYVITIX_MainActivity.num_list != null && SYVITIX_MainActivity.num_list.contains(number)) {

                                SYVITIX_IncomingCallReceiver.number = callLogModels.get(position).getCall_number();

                                SYVITIX_IncomingCallReceiver.name = getContactDisplayNameByNumber(SYVITIX_IncomingCallReceiver.number, mContext);


                                SYVITIX_IncomingCallReceiver.color_code = 1;


                            } else {

                                // Remaining numbers get color_code 0, a call is placed and then
                                // the popup is started; when the call permission is missing the
                                // method returns before both.
                                SYVITIX_IncomingCallReceiver.number = callLogModels.get(position).getCall_number();

                                SYVITIX_IncomingCallReceiver.name = getContactDisplayNameByNumber(SYVITIX_IncomingCallReceiver.number, mContext);

                                SYVITIX_IncomingCallReceiver.color_code = 0;
                                Intent intent = new Intent(Intent.ACTION_CALL);
                                intent.setData(Uri.parse("tel:" + callLogModels.get(position).getCall_number()));
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // Without the call permission the call is not placed
                                    if (mContext.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                        return;
                                    }
                                }
                                mContext.startActivity(intent);


                            }
                            mContext.startService(new Intent(mContext, SYVITIX_FloatingPopup.class));

                        }
                    }
                } else {

                    // Direct dialing uses the stored number unchanged, including any "+91" prefix.
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    intent.setData(Uri.parse("tel:" + callLogModels.get(position).getCall_number()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Without the call permission the call is not placed
                        if (mContext.checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                    }
                    mContext.startActivity(intent);

                }

            }
        });

    }

    /**
     * Returns the display name of the first matching contact, or "Unknown number" when nothing
     * matches, and also stores the result in the name field. The initial "Incoming call from"
     * value is always overwritten, since a null cursor also takes the else branch.
     */
    public String getContactDisplayNameByNumber(String number,Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
       name = "Incoming call from";
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            else{
                name = "Unknown number";
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }


    @Override
    public int getItemCount() {
        // More than 100 entries show only the first 30 rows while 100 or fewer show all of them,
        // e.g. 101 entries give 30 rows but 100 entries give 100.
        if(callLogModels.size() > 100)
            return 30;
        else
            return callLogModels.size();


    }

    /**
     * Holds a row's views, looked up once per inflated row so later binds reuse them.
     */
    public class Holder extends RecyclerView.ViewHolder{
        TextView c_name,c_number,c_type,c_time;
        ImageView list_line,ic_type,icon;
        public Holder(@NonNull View itemView) {
            super(itemView);

            c_name = itemView.findViewById(R.id.c_name);
            c_number = itemView.findViewById(R.id.c_number);
            c_type = itemView.findViewById(R.id.c_type);
            c_time = itemView.findViewById(R.id.c_time);
            list_line = itemView.findViewById(R.id.list_line);
            ic_type = itemView.findViewById(R.id.ic_type);
            icon = itemView.findViewById(R.id.icon);
        }
    }
}
