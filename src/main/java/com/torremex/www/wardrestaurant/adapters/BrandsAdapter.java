/*
 * Fills an AdapterView with brand tiles from brands_items: a background image plus an overlay
 * shown when a brand is busy or cannot take orders. Rows are recycled through convertView, with
 * their three views cached in a tag holder so findViewById runs only when a row is first inflated.
 * restart swaps in a new list and notifies the view. The overridden count, item and id methods all
 * read whichever list was set last.
 */
package com.torremex.www.wardrestaurant.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.BrandModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BrandsAdapter extends ArrayAdapter<BrandModel> {

    private Context context;
    /**
     * restart replaces only this field, and the overridden getCount, getItem and getItemId read
     * it, so they follow the new list.
     */
    private List<BrandModel> items;
    /**
     * A single field reassigned at the start of every getView call to the holder of the row being
     * bound.
     */
    private viewHolder holder = null;

    public BrandsAdapter(Context context, int textViewResourceId, List<BrandModel> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
    }

    /**
     * Keeps the new list by reference, then notifyDataSetChanged makes the view re-query the count
     * and rebuild its visible rows.
     */
    public void restart(List<BrandModel> objects) {
        items = objects;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public BrandModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever restart changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.brands_items, parent, false);
            holder = new viewHolder();
            holder.background = convertView.findViewById(R.id.background);
            holder.busyLayout = convertView.findViewById(R.id.busyLayout);
            holder.reasonText = convertView.findViewById(R.id.reasonText);

            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

                // With no URL a placeholder is loaded without fit(), so a recycled tile never
                // keeps a previous brand's image.
                if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()){
                    Picasso.get()
                            .load(items.get(position).getImageUrl())
                            .fit()
                            .into(holder.background);
                }else {
                    Picasso.get()
                            .load(R.drawable.long_place_holder)
                            .into(holder.background);
                }

        // Overlay rules, in order: a busy brand shows the Busy text. Otherwise a null or false
        // canRecieveOrder shows Closed. Only an explicit true hides the overlay, for example busy
        // false and canRecieveOrder null gives Closed. When hidden, reasonText keeps its old text
        // but is not visible.
        if (items.get(position).getIsBusy()){
            holder.busyLayout.setVisibility(View.VISIBLE);
            holder.reasonText.setText(context.getResources().getString(R.string.Busy_st));
        } else {
            if (items.get(position).getCanRecieveOrder()==null){
                holder.busyLayout.setVisibility(View.VISIBLE);
                holder.reasonText.setText(context.getResources().getString(R.string.Closed_st));
            } else {
                if (items.get(position).getCanRecieveOrder()){
                    holder.busyLayout.setVisibility(View.GONE);
                } else {
                    holder.busyLayout.setVisibility(View.VISIBLE);
                    holder.reasonText.setText(context.getResources().getString(R.string.Closed_st));
                }
            }
        }


        return convertView;
    }


    private class viewHolder {
        private ImageView background;
        private RelativeLayout busyLayout;
        private TextView reasonText;
    }
}
