/*
 * Lists notifications with subject, message and creation time, styling read ones differently from
 * unread ones. Rows are recycled through convertView with their three text views cached in a tag
 * holder. When a row among the last two positions is bound, the adapter calls loadMore on the
 * owning Notifications screen, so more entries are requested as the user scrolls toward the end.
 * restart swaps in the new list and refreshes the view.
 */
package com.torremex.www.wardrestaurant.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.Notifications;
import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.NotificationItems;

import java.util.List;

public class NotificationAdapter extends ArrayAdapter<NotificationItems.NotificationList> {

    private Context context;
    private List<NotificationItems.NotificationList> items;
    /**
     * Owning screen, called only to request another page.
     */
    private Notifications notification;

    public NotificationAdapter(Context context, int textViewResourceId, List<NotificationItems.NotificationList> objects,Notifications notif) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
        notification=notif;
    }

    /**
     * Points the adapter at a new list by reference and redraws; count and items follow it from
     * then on.
     */
    public void restart(List<NotificationItems.NotificationList> objects) {
        items = objects;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public NotificationItems.NotificationList getItem(int position) {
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
            // Inflated with a null root, so layout_ attributes on the layout's root element are
            // not applied from a parent, unlike rows inflated against parent.
            convertView = inflater.inflate(
                    R.layout.notification_item, null);
            holder = new viewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.msgBody = convertView.findViewById(R.id.body);
            holder.time = convertView.findViewById(R.id.time);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        {
            holder.title.setText(items.get(position).getSubject());
            holder.msgBody.setText(items.get(position).getMessage());
            holder.time.setText(items.get(position).getCreationDate());

            // Read entries are gray and normal weight, unread ones black and bold. Both branches
            // set all three views, so a recycled row never keeps the other style.
            // setTypeface(null, style) uses the default family in that style.
            if (items.get(position).getIsReaded()){
                holder.title.setTextColor(context.getResources().getColor(R.color.gray));
                holder.msgBody.setTextColor(context.getResources().getColor(R.color.gray));
                holder.time.setTextColor(context.getResources().getColor(R.color.gray));
                holder.title.setTypeface(null, Typeface.NORMAL);
                holder.msgBody.setTypeface(null, Typeface.NORMAL);
                holder.time.setTypeface(null, Typeface.NORMAL);
            }else {
                holder.title.setTextColor(context.getResources().getColor(R.color.black));
                holder.msgBody.setTextColor(context.getResources().getColor(R.color.black));
                holder.time.setTextColor(context.getResources().getColor(R.color.black));
                holder.title.setTypeface(null, Typeface.BOLD);
                holder.msgBody.setTypeface(null, Typeface.BOLD);
                holder.time.setTypeface(null, Typeface.BOLD);
            }
        }
        // Fires for the last two positions, for example binding position 8 or 9 of 10 items. It
        // repeats on every rebind of those rows until the count grows.
        if (position+2 >= getCount()){
            notification.loadMore();
        }

        return convertView;
    }

    public class viewHolder {
        TextView title;
        TextView msgBody;
        TextView time;
    }
}
