/*
 * Lists the in-range branches by name in an AdapterView, one home_branches_items row per branch.
 * Rows are reused through convertView, with the title view cached in a tag holder. restart swaps
 * the backing list and refreshes the view. Count, item and id all come from the list set last.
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

public class CheckInAdapter extends ArrayAdapter<BranchesLocation.WithinTheRangeBranch> {

    private Context context;
    private List<BranchesLocation.WithinTheRangeBranch> items;

    public CheckInAdapter(Context context, int textViewResourceId, List<BranchesLocation.WithinTheRangeBranch> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
    }

    /**
     * Replaces only the list reference; notifyDataSetChanged then makes the view rebuild its
     * visible rows from the new list.
     */
    public void restart(List<BranchesLocation.WithinTheRangeBranch> objects) {
        items = objects;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public BranchesLocation.WithinTheRangeBranch getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when restart changes the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        viewHolder holder;
        // Only rows inflated here carry this holder as their tag, so a reused convertView is
        // expected to come from this adapter.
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
            // Only the name is bound; the view shows nothing else about the branch.
            holder.title.setText(items.get(position).getName());
        }


        return convertView;
    }


    public class viewHolder {
        TextView title;
    }
}
