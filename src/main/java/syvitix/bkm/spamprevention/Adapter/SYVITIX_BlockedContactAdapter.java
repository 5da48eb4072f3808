/*
 * Shows the blocked numbers held in the static SYVITIX_MainActivity.num_list as RecyclerView rows,
 * one number per row, each with a delete icon. The adapter keeps no data of its own: getItemCount
 * and onBindViewHolder both read that shared list. A tap on a row's delete icon hands the row's
 * position to the delete callback given at construction. Icon and divider sizes are scaled to the
 * screen width each time a row is bound, and the contact-name lookup is a standalone helper that
 * the binding does not call.
 */
package syvitix.bkm.spamprevention.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import syvitix.bkm.spamprevention.Interfaces.SYVITIX_DeleteInterface;
import syvitix.bkm.spamprevention.SYVITIX_MainActivity;
import syvitix.bkm.spamprevention.R;

/**
 * Rows come from the static SYVITIX_MainActivity.num_list, not from a list held here. Changes must
 * be made to that list and the adapter notified afterwards.
 */
public class SYVITIX_BlockedContactAdapter extends RecyclerView.Adapter<SYVITIX_BlockedContactAdapter.Holder>{

    Context mContext;
    /**
     * Receives the position of a tapped delete icon; it may be null, and then taps on the icon do
     * nothing.
     */
    SYVITIX_DeleteInterface deleteInterface;

    public SYVITIX_BlockedContactAdapter(Context mContext, SYVITIX_DeleteInterface deleteInterface) {
        this.mContext = mContext;
        this.deleteInterface = deleteInterface;

    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.syvitix_blocked_contact_items,parent,false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position ) {
        // Sizes are given for a 1080-pixel-wide screen and scaled by the real width, multiplying
        // before dividing so integer division keeps precision, e.g. on a 720-pixel screen the
        // delete icon is 60 * 720 / 1080 = 40 pixels square.
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        LinearLayout.LayoutParams ic_icon_params = new LinearLayout.LayoutParams(60 * width / 1080,60 * width / 1080);
        holder.ic_delete.setLayoutParams(ic_icon_params);
        LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(98 * width / 1080,98 * width / 1080);
        holder.ic_icon.setLayoutParams(icon_params);
        LinearLayout.LayoutParams line_params = new LinearLayout.LayoutParams(930 * width / 1080,4 * width / 1080);
        holder.line.setLayoutParams(line_params);

        holder.txt.setText(SYVITIX_MainActivity.num_list.get(position));

        // The position handed to the callback is the one captured at this bind, so the adapter
        // must be notified after rows are removed for the positions of the remaining rows to stay
        // in step with num_list.
        holder.ic_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(deleteInterface != null){
                    deleteInterface.onDeleteClick(position);
                }
            }
        });

    }

    /**
     * Looks up a contact whose phone matches number through the contacts PhoneLookup provider and
     * returns the display name of the first row, or "Unknown number" when the query gives no
     * cursor or no rows; the finally block closes the cursor even when reading it throws.
     */
    public String getContactDisplayNameByNumber(String number,Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));
        String name = "Unknown number";
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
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
        return SYVITIX_MainActivity.num_list.size();
    }

    public class Holder extends RecyclerView.ViewHolder{
        TextView txt;
        ImageView ic_delete,line,ic_icon;
        public Holder(@NonNull View itemView) {
            super(itemView);
            txt = itemView.findViewById(R.id.txt);
            ic_delete = itemView.findViewById(R.id.ic_delete);
            line = itemView.findViewById(R.id.line);
            ic_icon = itemView.findViewById(R.id.ic_icon);
        }
    }
}
