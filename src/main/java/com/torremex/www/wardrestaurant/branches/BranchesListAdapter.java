/*
 * Renders each branch as a row with its name and image, loading the image with Picasso and using a
 * placeholder drawable when there is no URL. It keeps its own reference to the list it is given
 * and reads counts and rows from it, so Branches calls restart when it replaces that list. Drawing
 * a row near the end asks the owning Branches screen to load the next page.
 */
package com.torremex.www.wardrestaurant.branches;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class BranchesListAdapter extends ArrayAdapter<BranchesListItems.BranchModel> {

    private Context context;
    /**
     * Held by reference, not copied, so branches that Branches appends to this same list show up
     * once notifyDataSetChanged runs.
     */
    private List<BranchesListItems.BranchModel> items;
    private Branches branches;

    public BranchesListAdapter(Context context, int textViewResourceId, List<BranchesListItems.BranchModel> objects, Branches branches) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        this.branches = branches;
    }

    public void restart(List<BranchesListItems.BranchModel> objects) {
        this.items = objects;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        // Counts from the list held here, which restart can replace, instead of the array given to
        // the superclass.
        return items.size();
    }

    @Override
    public BranchesListItems.BranchModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        viewHolder holder = null;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.branches_items, parent, false);
            holder = new viewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.branchImage = convertView.findViewById(R.id.branchImage);
            convertView.setTag(holder);

        } else {
            // A recycled row already carries its holder in its tag, so its views are not looked up
            // again.
            holder = (viewHolder)convertView.getTag();
        }

        holder.title.setText(items.get(position).getName());
        // A null or empty URL loads the placeholder itself in place of a remote image.
        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
            Picasso.get().load(items.get(position).getImageUrl()).placeholder(R.drawable.long_place_holder).fit().into(holder.branchImage);
        } else {
            Picasso.get().load(R.drawable.long_place_holder).fit().into(holder.branchImage);
        }


        // Paging starts when one of the last two rows is drawn; with 10 rows, positions 8 and 9
        // give 10 and 11, both at least 10.
        if (position + 2 >= getCount()) {
            branches.loadMore();
        }

        return convertView;
    }

    public class viewHolder{
        TextView title;
        ImageView branchImage;
    }

}
