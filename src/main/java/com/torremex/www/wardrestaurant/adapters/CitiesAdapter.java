/*
 * Shows city names upper-cased in an AdapterView, one cities_items row per city. Rows are recycled
 * through convertView, with the title view cached in a tag holder. restart replaces the backing
 * list and refreshes the view. Count, item and id follow the list set last.
 */
package com.torremex.www.wardrestaurant.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.CityItems;

import java.util.List;

public class CitiesAdapter extends ArrayAdapter<CityItems.CitiesList> {

    private Context context;
    private List<CityItems.CitiesList> items;
    /**
     * Shared field overwritten on every getView call with the holder of the row being bound.
     */
    private viewHolder holder = null;

    public CitiesAdapter(Context context, int textViewResourceId, List<CityItems.CitiesList> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
    }

    /**
     * Takes the new list by reference and notifies the view so it re-reads the count and rows.
     */
    public void restart(List<CityItems.CitiesList> objects) {
        items = objects;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public CityItems.CitiesList getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.cities_items, parent, false);
            holder = new viewHolder();
            holder.title = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        {
            // Each name must be non-null. toUpperCase() without a Locale uses the device's default
            // locale, so the case mapping can differ between locales.
            holder.title.setText(items.get(position).getName().toUpperCase());
        }


        return convertView;
    }


    private class viewHolder {
        private TextView title;
    }
}
