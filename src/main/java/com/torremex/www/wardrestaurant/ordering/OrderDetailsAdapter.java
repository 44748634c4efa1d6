/*
 * Binds each line item of one order to a recycled row of the order_details_items layout. The item
 * list, and the order object that supplies the currency abbreviation, come in through the
 * constructor or restart. getCount and getItem read the list field, so the list last passed to
 * restart is the one displayed. getView fills a cached viewHolder with brand, name, quantity,
 * price, image, add-on names and special instructions, and colours the brand and title text by
 * brand ID.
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
import com.torremex.www.wardrestaurant.items.OrderDetailItems;
import com.torremex.www.wardrestaurant.utils.CircleTransform;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderDetailsAdapter extends ArrayAdapter<OrderDetailItems.OrderItems>
{

    private Context context;
    private List<OrderDetailItems.OrderItems> items;
    private OrderDetailItems orderDetailItems;
    /**
     * Scratch buffer shared by every getView call; it is reset to an empty string before each
     * row's add-on names are joined.
     */
    private String options = "";

    /**
     * Per-row scratch value, overwritten by each getView call before it is displayed.
     */
    private double totalPrice;

    public OrderDetailsAdapter(Context context, int resourceId, List<OrderDetailItems.OrderItems> items , OrderDetailItems orderDetailItems)
    {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        this.orderDetailItems = orderDetailItems;
    }

    /**
     * Replaces both the list and the order header, then notifies the ListView to redraw. The
     * ArrayAdapter base still holds the constructor list, but the overridden getCount and getItem
     * read the field set here.
     */
    public void restart(List<OrderDetailItems.OrderItems> items, OrderDetailItems orderDetailItems)
    {
        this.items = items;
        this.orderDetailItems = orderDetailItems;
        notifyDataSetChanged();
    }


    /**
     * Stored in each row's tag, so findViewById runs only when a new row is inflated, not on every
     * bind.
     */
    public class viewHolder
    {
        TextView brandName;
        TextView title;
        TextView quantityPlay;
        TextView price;
        TextView addOnes;
        ImageView image;
        View separatorView;
        TextView specialInstructions;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }


    @Override
    public OrderDetailItems.OrderItems getItem(int position)
    {
        return items.get(position);
    }


    @Override
    public long getItemId(int position)
    {
        // The row position doubles as the ID, so an ID names a slot in the current list rather
        // than a particular item.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final viewHolder holder;
        int controlColor;
        // A null convertView means there is no row to recycle; otherwise the holder saved in its
        // tag is reused.
        if (convertView == null)
        {
            LayoutInflater mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.order_details_items,
                    parent, false);

            holder = new viewHolder();

            holder.brandName = convertView
                    .findViewById(R.id.brandName);

            holder.title = convertView
                    .findViewById(R.id.title);

            holder.quantityPlay = convertView
                    .findViewById(R.id.quantityPlay);


            holder.price = convertView
                    .findViewById(R.id.price);

            holder.image = convertView
                    .findViewById(R.id.image);
            holder.addOnes = convertView
                    .findViewById(R.id.addOnes);
            holder.separatorView = convertView.findViewById(R.id.separatorView);
            holder.specialInstructions = convertView.findViewById(R.id.specialInstructions);
            convertView.setTag(holder);

        }
        else
        {

            holder = (viewHolder) convertView.getTag();
        }

        // The item total including option prices is rounded to 2 decimals, then shown after the
        // currency abbreviation and a space; as a double, 12.5 prints as 12.5, not 12.50.
        totalPrice = items.get(position).getTotalPriceWithOptionItemsPrices();
        totalPrice = UtilityHelper.round(totalPrice, 2);
        holder.price.setText(orderDetailItems.getCurrencyAbbreviation() + " " + totalPrice);
        holder.quantityPlay.setText("x" +items.get(position).getQuantity());

        // A null or empty URL falls back to the bundled placeholder; both paths resize to 300 by
        // 300 and crop to a circle, so every row's image has the same shape.
        if (items.get(position).getUrl() != null && !items.get(position).getUrl().isEmpty())
        {
            Picasso.get()
                    .load(items.get(position).getUrl())
                    .resize(300, 300)
                    .transform(new CircleTransform())
                    .into(holder.image);
        }
        else
        {
            Picasso.get()
                    .load(R.drawable.place_holder)
                    .resize(300, 300)
                    .transform(new CircleTransform())
                    .into(holder.image);
        }

            // Both branches set visibility, because a recycled row may still show the previous
            // item's add-ons and separator.
            if (items.get(position).getOrderItemOptions().size() > 0)
            {
                options = "";

                for(int i = 0; i < items.get(position).getOrderItemOptions().size(); i++)
                {
                    options += items.get(position).getOrderItemOptions().get(i).getName() + " , ";
                }
                // Dropping the last two characters trims the final comma: options Cheese and Onion
                // join to "Cheese , Onion , " and become "Cheese , Onion " with a trailing space.
                options = options.substring(0, options.length() - 2);

                holder.addOnes.setText(options);
                holder.addOnes.setVisibility(View.VISIBLE);
                holder.separatorView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.addOnes.setVisibility(View.GONE);
                holder.separatorView.setVisibility(View.GONE);
            }

            // matches("") is true only for the empty string, so any other text, even blanks, is
            // shown through the formatted orderSpecialInstructions_st resource.
            if (items.get(position).getSpecialInstructions() != null && !items.get(position).getSpecialInstructions().matches(""))
            {
                String text = context.getResources().getString(R.string.orderSpecialInstructions_st, items.get(position).getSpecialInstructions());
                holder.specialInstructions.setText(text);
                holder.specialInstructions.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.specialInstructions.setVisibility(View.GONE);
            }

        holder.brandName.setText(items.get(position).getBrandName());
        holder.title.setText(items.get(position).getName());
        // Brand IDs 2, 3 and 4 get their own colour; any other ID, including 1, uses
        // brand_1_color. The colour is set on every bind, since recycled rows keep the last one
        // applied.
        switch (items.get(position).getBrandId())
        {
            case 2:
                controlColor = context.getResources().getColor(R.color.brand_2_color);
                holder.brandName.setTextColor(controlColor);
                holder.title.setTextColor(controlColor);
                break;
            case 3:
                controlColor = context.getResources().getColor(R.color.brand_3_color);
                holder.brandName.setTextColor(controlColor);
                holder.title.setTextColor(controlColor);
                break;
            case 4:
                controlColor = context.getResources().getColor(R.color.brand_4_color);
                holder.brandName.setTextColor(controlColor);
                holder.title.setTextColor(controlColor);
                break;

            default:
                controlColor = context.getResources().getColor(R.color.brand_1_color);
                holder.brandName.setTextColor(controlColor);
                holder.title.setTextColor(controlColor);
                break;
        }

        return convertView;
    }
}
