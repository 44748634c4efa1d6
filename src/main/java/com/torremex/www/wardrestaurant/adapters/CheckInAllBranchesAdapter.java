/*
 * Lists every branch by name in an AdapterView, using the same home_branches_items row as the
 * in-range list but bound to the AllBranches type. Recycled rows keep their title view in a tag
 * holder, so lookup happens once per inflated row. restart points the adapter at a new list and
 * triggers a redraw. Count, item and id read that latest list.
 */
package com.torremex.www.wardrestaurant.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.BranchesLocation;

import java.util.List;

public class CheckInAllBranchesAdapter extends ArrayAdapter<BranchesLocation.AllBranches> {

    private Context context;
    private List<BranchesLocation.AllBranches> items;

    public CheckInAllBranchesAdapter(Context context, int textViewResourceId, List<BranchesLocation.AllBranches> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
    }

    /**
     * Swaps the reference, not the contents, and then asks the attached view to redraw.
     */
    public void restart(List<BranchesLocation.AllBranches> objects) {
        items = objects;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public BranchesLocation.AllBranches getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position stands in for the id, so an id refers to a row slot, not to a branch.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        viewHolder holder;
        // A holder is created only for freshly inflated rows; reused rows get theirs back from the
        // tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.home_branches_items, parent, false);
            holder = new viewHolder();
            holder.title = convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        {
            holder.title.setText(items.get(position).getName());
        }


        return convertView;
    }


    public class viewHolder {
        TextView title;
    }
}
