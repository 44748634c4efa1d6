/*
 * Binds each order in the history list to a recycled order_history_items row, showing its number,
 * creation date, delivery date when scheduled, and a status icon and label. The list comes from
 * OrderHistory through the constructor or restart, and getCount and getItem read that field.
 * Binding a row within two of the end calls OrderHistory.loadMore, which is what drives paging.
 * Two private helpers parse a creation date string and format its date or its time part through
 * UtilityHelper.convertDate.
 */
package com.torremex.www.wardrestaurant.ordering;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.OrderHistoryItems;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class OrderHistoryAdapter extends ArrayAdapter<OrderHistoryItems.UserOrderModel>
{

    private Context context;
    private List<OrderHistoryItems.UserOrderModel> items;
    /**
     * Owning activity, kept so getView can ask it for the next page.
     */
    private OrderHistory orderHistory;

    public OrderHistoryAdapter(Context context, int resourceId, List<OrderHistoryItems.UserOrderModel> items, OrderHistory orderHistory)
    {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        this.orderHistory = orderHistory;
    }

    /**
     * Only the list is swapped; OrderHistory passes the same list it later appends to, so appended
     * rows appear on the next notifyDataSetChanged.
     */
    public void restart(List<OrderHistoryItems.UserOrderModel> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }


    /**
     * Stored in each row's tag, so findViewById runs once per inflated row.
     */
    public class viewHolder
    {
        TextView OrderIdTxt;
        TextView DateTxt;
        TextView DeliveryDateTxt;
        TextView orderStatusTxt;
        ImageView image;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }


    @Override
    public OrderHistoryItems.UserOrderModel getItem(int position)
    {
        return items.get(position);
    }


    @Override
    public long getItemId(int position)
    {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final viewHolder holder;
        if (convertView == null)
        {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.order_history_items,
                    parent, false);

            holder = new viewHolder();

            holder.OrderIdTxt = convertView
                    .findViewById(R.id.OrderIdTxt);

            holder.DateTxt = convertView
                    .findViewById(R.id.DateTxt);

            holder.DeliveryDateTxt = convertView
                    .findViewById(R.id.DeliveryDateTxt);

            holder.orderStatusTxt = convertView
                    .findViewById(R.id.orderStatusTxt);

            holder.image = convertView
                    .findViewById(R.id.image);


            convertView.setTag(holder);

        }
        else
        {

            holder = (viewHolder) convertView.getTag();
        }

        // The label and the ID are joined with a char space; the creation date, already converted
        // by OrderHistory, fills the format argument of CreationDate_st.
        holder.OrderIdTxt.setText(context.getResources().getString(R.string.OrderNumber_st) + ' ' + items.get(position).getId());
        holder.DateTxt.setText(context.getResources().getString(R.string.CreationDate_st, items.get(position).getCreationDate()));

            // Unscheduled orders keep the delivery view visible but blank, so a recycled row never
            // shows another order's delivery date.
            if (items.get(position).getIsScheduled())
            {
                holder.DeliveryDateTxt.setText(context.getResources().getString(R.string.DeliveryDate_st, items.get(position).getDeliveryDate()));
                holder.DeliveryDateTxt.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.DeliveryDateTxt.setVisibility(View.VISIBLE);
                holder.DeliveryDateTxt.setText("");
            }

            // Status IDs 1 to 6 set the icon and the label; any other clears both.
            switch (items.get(position).getStatusID())
            {
                case 1:

                    Picasso.get()
                            .load(R.drawable.pending_for_review)
                            .into(holder.image);
                    holder.orderStatusTxt.setText(context.getResources().getString(R.string.PendingForReview_st));

                    break;

                case 2:

                    Picasso.get()
                            .load(R.drawable.approved)
                            .into(holder.image);
                    holder.orderStatusTxt.setText(context.getResources().getString(R.string.Approved_st));

                    break;

                case 3:

                    Picasso.get()
                            .load(R.drawable.order_is_cooked)
                            .into(holder.image);
                    holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderInKitchen_st));

                    break;

                case 4:

                    Picasso.get()
                            .load(R.drawable.delivery_icon)
                            .into(holder.image);
                    holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderReadyForDelivery_st));

                    break;

                case 5:

                    Picasso.get()
                            .load(R.drawable.canceled)
                            .into(holder.image);
                    holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderIsCanceled_st));

                    break;

                case 6:

                    Picasso.get()
                            .load(R.drawable.closed)
                            .into(holder.image);
                    holder.orderStatusTxt.setText(context.getResources().getString(R.string.OrderIsClosed_st));

                    break;

                default:

                    // Cancelling any pending Picasso load keeps an icon meant for the row's
                    // previous order from arriving after the image has been cleared.
                    Picasso.get().cancelRequest(holder.image);
                    holder.image.setImageDrawable(null);
                    holder.orderStatusTxt.setText("");

                    break;
            }

            // near the end of the list, request the next page
            if ((position + 2) >= getCount())
            {
                // With 20 rows, binding position 18 or 19 triggers this; getView may fire it many
                // times near the end, and loadMore returns early while relatedLoading is set.
                orderHistory.loadMore();
            }


        return convertView;
    }


    /**
     * Formats the creation date as yyyy-MMM-dd: the T separator becomes a space, the text is
     * parsed with kk (hours 1 to 24) in the default locale and time zone, and an unparseable value
     * falls back to the current time. A null creation date gives an empty string.
     */
    private String setCorrectDate(int position)
    {
        String displayValue = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone mTimeZone = TimeZone.getDefault();

        Date now = new Date();

        long result = 0;

        if (items.get(position).getCreationDate() != null)
        {
            String dateWithCurrentTime = items.get(position).getCreationDate().replace("T", " ");

            try
            {
                result = sdf.parse(dateWithCurrentTime.trim()).getTime();
            }
            catch (ParseException e)
            {
                result = System.currentTimeMillis();
            }
            // format the millisecond timestamp
            displayValue = UtilityHelper.convertDate(String.valueOf(result),"yyyy-MMM-dd");
        }

        return displayValue;
    }

    /**
     * Parses the same way as setCorrectDate but formats h:mm a after adding the default zone's
     * offset in whole hours: +3:00 is 10800000 ms, giving 3 hours, while integer division turns
     * +5:30 into 5 hours and a negative offset into negative hours.
     */
    private String setCorrectTimeZone(int position)
    {
        String displayValue = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.getDefault());
        TimeZone mTimeZone = TimeZone.getDefault();

        Date now = new Date();

        long result = 0;

        if (items.get(position).getCreationDate() != null)
        {
            String dateWithCurrentTime = items.get(position).getCreationDate().replace("T", " ");

            try
            {
                result = sdf.parse(dateWithCurrentTime.trim()).getTime();

                // The offset is taken for the current moment rather than for the parsed instant,
                // so it follows today's daylight-saving state.
                int offset =  mTimeZone.getOffset(now.getTime());

                int hours = offset / (60 * 60 * 1000);

                result += TimeUnit.HOURS.toMillis(hours);
            }
            catch (ParseException e)
            {
                result = System.currentTimeMillis();
            }
            // format the millisecond timestamp
            displayValue = UtilityHelper.convertDate(String.valueOf(result),"h:mm a");
        }

        return displayValue;
    }
}
