/*
 * Shows the user's points balance history, one my_points_history_items row per entry, with signed
 * point counts, source, creation date and time, and optional expiry and activation dates. Rows are
 * recycled through convertView with a tag holder, so every bind resets the texts, colors and
 * visibilities it uses. When a row among the last two positions is bound, the adapter calls
 * loadMore on the owning MyPoints screen, so paging is driven by scrolling.
 */
package com.torremex.www.wardrestaurant.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.MyPoints;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.MyPointsItems;

import java.util.List;

public class MyPointsAdapter extends ArrayAdapter<MyPointsItems.UserBalanceHistoryModel> {

    private Context context;
    private List<MyPointsItems.UserBalanceHistoryModel> items;
    /**
     * Owning screen; used here only to request the next page.
     */
    private MyPoints myPoints;

    public MyPointsAdapter(Context context, int textViewResourceId, List<MyPointsItems.UserBalanceHistoryModel> objects,MyPoints mp) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
        myPoints=mp;
    }


    /**
     * Replaces the list reference and redraws; the end-of-list check in getView then uses the new
     * count.
     */
    public void restart(List<MyPointsItems.UserBalanceHistoryModel> objects) {
        items = objects;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public MyPointsItems.UserBalanceHistoryModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        viewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.my_points_history_items, parent, false);
            holder = new viewHolder();
            holder.PointsNumber = convertView.findViewById(R.id.PointsNumber);
            holder.PointsDescription = convertView.findViewById(R.id.PointsDescription);
            holder.SourceName = convertView.findViewById(R.id.SourceName);
            holder.Time = convertView.findViewById(R.id.Time);
            holder.Date = convertView.findViewById(R.id.Date);
            holder.DateExpierd = convertView.findViewById(R.id.DateExpierd);
            holder.ExpierdLayout = convertView.findViewById(R.id.ExpierdLayout);
            holder.DateActive = convertView.findViewById(R.id.DateActive);
            holder.ActiveLayout = convertView.findViewById(R.id.ActiveLayout);

            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }


        holder.PointsNumber.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        holder.PointsDescription.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));

        // Trigger types 2, 11, 14 and 15 are shown as deductions ("- n" in gray). Every other type
        // is shown as a gain ("+ n" in the primary dark color). For example, type 11 with 50
        // points shows "- 50". Source and description text are set the same way in both branches,
        // and a null source clears the text.
        int triggerType = items.get(position).getTriggerType();
        if (triggerType == 2 || triggerType == 11 || triggerType == 14 || triggerType == 15){
            if (items.get(position).getSource()!=null){
                holder.SourceName.setText(items.get(position).getSource());
            }else {
                holder.SourceName.setText("");
            }
            holder.PointsDescription.setText(" " + context.getResources().getString(R.string.Points2_st));
            holder.PointsNumber.setText("- " + items.get(position).getNumberOfPoints());
            holder.PointsNumber.setTextColor(context.getResources().getColor(R.color.gray));
            holder.PointsDescription.setTextColor(context.getResources().getColor(R.color.gray));
        }else {
            if (items.get(position).getSource()!=null){
                holder.SourceName.setText(items.get(position).getSource());
            }else {
                holder.SourceName.setText("");
            }
            holder.PointsDescription.setText(" " + context.getResources().getString(R.string.Points2_st));
            holder.PointsNumber.setText("+ " + items.get(position).getNumberOfPoints());
            holder.PointsNumber.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            holder.PointsDescription.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
        }
        // Only the part before the first whitespace is shown, so a value like "d t" displays "d".
        // A null expiry date hides the whole layout so a recycled row does not keep another
        // entry's date.
        if (items.get(position).getExpiryDate()!=null){
            holder.ExpierdLayout.setVisibility(View.VISIBLE);
            String[] separated = items.get(position).getExpiryDate().split("\\s+");
            holder.DateExpierd.setText(separated[0]);
        }else {
            holder.ExpierdLayout.setVisibility(View.GONE);
        }
        // The activation date shows only when currentStatus is 1 and a date is present. Every
        // other case hides the layout.
        if (items.get(position).getCurrentStatus() == 1){
            if (items.get(position).getActivationDate()!=null){
                holder.ActiveLayout.setVisibility(View.VISIBLE);
                String[] separated = items.get(position).getActivationDate().split("\\s+");
                holder.DateActive.setText(separated[0]);
            }else {
                holder.ActiveLayout.setVisibility(View.GONE);
            }
        }else {
            holder.ActiveLayout.setVisibility(View.GONE);
        }


        // The creation date is required and must split into at least three whitespace-separated
        // parts. The first part goes to Date, and the second and third, joined by a space, go to
        // Time: "a b c" gives Date "a" and Time "b c". Fewer parts throw
        // ArrayIndexOutOfBoundsException.
        String[] separated = items.get(position).getCreationDate().split("\\s+");
        holder.Time.setText(separated[1] + " " + separated[2]);
        holder.Date.setText(separated[0]);

        // Fires when the bound row is one of the last two. With 20 items, binding position 18 or
        // 19 calls loadMore. Each rebind of those rows calls it again, so loadMore can run more
        // than once before new items arrive.
        if (position+2 >= getCount()){
            myPoints.loadMore();
        }

        return convertView;
    }


    /**
     * Created once per inflated row and stored as its tag so later binds skip findViewById.
     */
    public class viewHolder {
        TextView PointsNumber;
        TextView PointsDescription;
        TextView SourceName;
        TextView Time;
        TextView Date;
        TextView DateExpierd;
        LinearLayout ExpierdLayout;
        TextView DateActive;
        LinearLayout ActiveLayout;
    }
}
