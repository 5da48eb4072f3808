/*
 * Supplies the rows of a country picker from a list of SYVITIX_CountryModel, each row showing a
 * flag, a "+" dial code and a country name. The constructor copies the given list into fullData,
 * and filter rebuilds the shown list from that copy, so the copy is the source for every later
 * search. Row parts are scaled to the screen width.
 */
package syvitix.bkm.spamprevention.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Locale;

import syvitix.bkm.spamprevention.Model.SYVITIX_CountryModel;
import syvitix.bkm.spamprevention.R;

public class SYVITIX_CustomAdapter extends BaseAdapter {
    // Declare Variables
   Context context;
   String[] names,countryNames;
   LayoutInflater inflter;
    /**
     * mydata is the caller's own list, so filter clears and refills that list; fullData keeps all
     * countries as they were at construction.
     */
    ArrayList<SYVITIX_CountryModel> fullData, mydata;

    public SYVITIX_CustomAdapter(Context applicationContext, ArrayList<SYVITIX_CountryModel> mydata, String[] names) {
        this.context = applicationContext;
        this.mydata = mydata;
        this.names = names;

        fullData = new ArrayList<>();
        fullData.addAll(this.mydata);

        inflter = LayoutInflater.from(applicationContext);
    }

    @Override
    public int getCount() {
        return mydata.size();
    }

    @Override
    public SYVITIX_CountryModel getItem(int i) {
        return mydata.get(i);
    }

    @Nullable
    @Override
    public CharSequence[] getAutofillOptions() {
        return new CharSequence[0];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call instead of reusing view, and its flag, divider and
        // height (130 pixels on a 1080-pixel-wide screen) are resized to the screen width.
        view = inflter.inflate(R.layout.syvitix_custom_spinner_items, null);
        ImageView icon = view.findViewById(R.id.imageView);
        ImageView line = view.findViewById(R.id.line);
        TextView code = view.findViewById(R.id.textView);
        TextView cname = view.findViewById(R.id.name);
        LinearLayout item = view.findViewById(R.id.items);

        LinearLayout.LayoutParams ic_view = new LinearLayout.LayoutParams(80 * context.getResources().getDisplayMetrics().widthPixels / 1080,
                80 * context.getResources().getDisplayMetrics().widthPixels / 1080);
        icon.setLayoutParams(ic_view);
        LinearLayout.LayoutParams ic_line = new LinearLayout.LayoutParams(838 * context.getResources().getDisplayMetrics().widthPixels / 1080,
                3 * context.getResources().getDisplayMetrics().widthPixels / 1080);
        line.setLayoutParams(ic_line);

        LinearLayout.LayoutParams items = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                130 * context.getResources().getDisplayMetrics().widthPixels / 1080);
        item.setLayoutParams(items);

        SYVITIX_CountryModel m = mydata.get(i);
        icon.setImageResource(m.getM_flag());

        code.setText("+"+m.getM_code());
        cname.setText(m.getM_name());
        return view;
    }

    // Filters the shown countries by name
    public void filter(String charText) {
        // charText must not be null. An empty query restores every country; otherwise names
        // containing the query in any letter case are kept in their original order, e.g. "ind"
        // keeps "India" and "Indonesia".
        charText = charText.toLowerCase(Locale.getDefault());
        mydata.clear();
        if (charText.length() == 0) {
            mydata.addAll(fullData);
        } else {
            for (SYVITIX_CountryModel wp : fullData) {
                if (wp.getM_name().toLowerCase(Locale.getDefault()).contains(charText)) {
                    mydata.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
