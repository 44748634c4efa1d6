/*
 * Fills a list with one row per category, showing its upper-cased name over a background image,
 * with a title backdrop chosen by brand id. getView also drives paging: near the end of the list
 * it calls loadMore on whichever SubFragment or SubCatigory it was given, and restart swaps in a
 * new list.
 */
package com.torremex.www.wardrestaurant.products;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.CategoriesItems;
import com.torremex.www.wardrestaurant.ordering.SubCatigory;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubCategoriesAdapter extends ArrayAdapter<CategoriesItems.CategoryModel> {
    private Context context;
    private List<CategoriesItems.CategoryModel> items;
    private SubFragment subFragment;
    private SubCatigory subCatigory;
    private int selectedBrandId;
    private String selectedBrandName;

    /**
     * With this constructor neither owner is set, so nearing the end loads nothing, and the brand
     * id stays 0, which gives the brand 1 backdrop.
     */
    public SubCategoriesAdapter(Context context, int textViewResourceId, List<CategoriesItems.CategoryModel> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
    }

    public SubCategoriesAdapter(Context context, int textViewResourceId, List<CategoriesItems.CategoryModel> objects, SubFragment subFragment, String selectedBrandName, int selectedBrandId) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.subFragment = subFragment;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
    }

    public SubCategoriesAdapter(Context context, int textViewResourceId, List<CategoriesItems.CategoryModel> objects, SubCatigory subCatigory, String selectedBrandName, int selectedBrandId) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.subCatigory = subCatigory;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
    }

    /**
     * Replaces the list that getCount, getItem and getView read, then redraws the rows.
     */
    public void restart(List<CategoriesItems.CategoryModel> newOrders) {
        this.items = newOrders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public CategoriesItems.CategoryModel getItem(int position) {
        return items.get(position);
    }


    @Override
    public long getItemId(int position) {
        // The id is the row position, not any value from the category.
        return position;
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        // Inflates and caches the child views only for new rows; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.sub_categories_items, parent, false);
            holder = new viewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.background = convertView.findViewById(R.id.background);
            convertView.setTag(holder);
        } else
            holder = (viewHolder) convertView.getTag();


        holder.title.setText(items.get(position).getName().toUpperCase());
        // A null or empty URL loads the placeholder itself, so a recycled row never keeps the
        // previous row's picture.
        if (items.get(position).getBackgroundImageUrl() != null && !items.get(position).getBackgroundImageUrl().isEmpty())
            Picasso.get().load(items.get(position).getBackgroundImageUrl()).placeholder(R.drawable.place_holder).fit().centerCrop().into(holder.background);
        else Picasso.get().load(R.drawable.place_holder).fit().centerCrop().into(holder.background);
        // Brand ids 2, 3 and 4 get their own backdrop; any other id, including 0, uses brand 1's.
        switch (selectedBrandId) {
            case 2:
                holder.title.setBackgroundResource(R.drawable.brand_2_text_back);
                break;
            case 3:
                holder.title.setBackgroundResource(R.drawable.brand_3_text_back);
                break;
            case 4:
                holder.title.setBackgroundResource(R.drawable.brand_4_text_back);
                break;
            default:
                holder.title.setBackgroundResource(R.drawable.brand_1_text_back);
                break;
        }

        // Request the next page when the list nears its end
        if ((position + 2) >= getCount()) {
            if (subFragment != null) subFragment.loadMore();
            else if (subCatigory != null) subCatigory.loadMore();
        }
        return convertView;
    }

    /**
     * Holds a row's views so they are looked up once for each inflated row.
     */
    public class viewHolder {
        TextView title;
        ImageView background;
    }
}
