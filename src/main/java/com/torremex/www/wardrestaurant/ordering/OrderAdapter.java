/*
 * Binds each basket entry to a recycled row of the order_items layout, showing quantity, price
 * with its unit, a circular product image, special instructions, option names and brand-colored
 * title text. A viewHolder kept in the row view's tag caches the child views, so every bind must
 * set each view's text, visibility and listeners afresh. Rows are read from the adapter's own
 * items field rather than the superclass's list, and restart swaps that list and redraws. Taps on
 * the image, the delete icon and the plus/minus buttons go, with the row position, to the single
 * listener given to setListener; nothing here changes the basket itself.
 */
package com.torremex.www.wardrestaurant.ordering;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.Basket;
import com.torremex.www.wardrestaurant.utils.CircleTransform;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class OrderAdapter extends ArrayAdapter<Basket.BasketItem> {
    private Context context;
    /**
     * Source of the count, the items and every row; restart replaces this reference while the list
     * handed to the superclass constructor stays as first given, which is why getCount and getItem
     * read this field.
     */
    private List<Basket.BasketItem> items;
    private OnCustomListClicked listener;
    /**
     * Scratch buffer for the joined option names, shared by all rows and reset to empty before
     * each use in getView.
     */
    private String options = "";

    /**
     * Every callback receives the adapter position of the tapped row; the adapter's data only
     * changes when the listener calls restart.
     */
    public interface OnCustomListClicked {
        void OnClickDeleteFromBasket(int pos);

        void onClickChangeQuantity(int position, int quantity);

        void OnClickProductImage(View v, int pos);
    }

    /**
     * Caches a row's child views so findViewById runs only when the row is first inflated.
     */
    public class viewHolder {
        TextView title, price, addOnes, specialInstructions, Plus, Minus, quantityPlay, brandName;
        ImageView delete, image;
        LinearLayout quantityLayout;
        View separatorView;
    }

    public OrderAdapter(Context context, int resource, List<Basket.BasketItem> items) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the backing list and asks the list view to rebind every visible row.
     */
    public void restart(List<Basket.BasketItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setListener(OnCustomListClicked listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Basket.BasketItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow positions and shift when restart supplies
        // a different list.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.order_items, parent, false);
            holder = new viewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.price = convertView.findViewById(R.id.price);
            holder.delete = convertView.findViewById(R.id.delete);
            holder.image = convertView.findViewById(R.id.image);
            holder.addOnes = convertView.findViewById(R.id.addOnes);
            holder.separatorView = convertView.findViewById(R.id.separatorView);
            holder.brandName = convertView.findViewById(R.id.brandName);
            holder.specialInstructions = convertView.findViewById(R.id.specialInstructions);
            holder.quantityLayout = convertView.findViewById(R.id.quantityLayout);
            holder.Plus = convertView.findViewById(R.id.Plus);
            holder.Minus = convertView.findViewById(R.id.Minus);
            holder.quantityPlay = convertView.findViewById(R.id.quantityPlay);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        holder.quantityPlay.setText(String.valueOf(items.get(position).getItemQuantity()));

        // Shows the item's total price, not a per-unit price, with the price unit string in front.
        holder.price.setText(items.get(position).getItemPriceUnit() + " " + UtilityHelper.round(items.get(position).getItemTotalPrice(), 2));

        // A null or empty URL falls back to the bundled placeholder; both paths resize to 300x300
        // and crop to a circle, so every row's image has the same shape.
        if (items.get(position).getItemURL() != null && !items.get(position).getItemURL().isEmpty()) {
            Picasso.get().load(items.get(position).getItemURL()).resize(300, 300).transform(new CircleTransform()).into(holder.image);
        }else {
            Picasso.get().load(R.drawable.place_holder).resize(300, 300).transform(new CircleTransform()).into(holder.image);
        }
        UtilityHelper.ChangeIconColor(holder
                .delete, context.getResources().getDrawable(R.drawable.delete_order), Color.parseColor("#585555"));
        // matches("") is true only for the empty string, so any non-empty instructions, even plain
        // spaces, show the row; the getter must return non-null here.
        if (!items.get(position).getItemInstructions().matches("")){
            String instructionText = context.getResources().getString(R.string.orderSpecialInstructions_st, items
                    .get(position).getItemInstructions());
            holder.specialInstructions.setText(instructionText);
            holder.specialInstructions.setVisibility(View.VISIBLE);
        } else {
            holder.specialInstructions.setVisibility(View.GONE);
        }
        // Listeners are set again on every bind, so a recycled row reports the position it
        // currently shows, not the one it was inflated for.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClickProductImage(v, position);
                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClickDeleteFromBasket(position);
                }
            }
        });
        // Names are joined with " , " and the last two characters are cut, so Cheese and Bacon
        // build "Cheese , Bacon , " and display "Cheese , Bacon "; an empty option list leaves
        // length 0 and hides the add-ons text and separator, as for an item without options.
        if (items.get(position).getHasOptions()) {
            options = "";
            for (int i = 0; i < items.get(position).getItemOptions().size(); i++)
                options = options + items.get(position).getItemOptions().get(i).getOptionName() + " , ";
            if (options.length() > 2) {
                options = options.substring(0, options.length() - 2);
                holder.addOnes.setText(options);
                holder.addOnes.setVisibility(View.VISIBLE);
                holder.separatorView.setVisibility(View.VISIBLE);
            } else {
                holder.addOnes.setVisibility(View.GONE);
                holder.separatorView.setVisibility(View.GONE);
            }
        } else {
            holder.addOnes.setVisibility(View.GONE);
            holder.separatorView.setVisibility(View.GONE);
        }
        holder.brandName.setText(items.get(position).getItemBrandName());
        holder.title.setText(items.get(position).getItemName());
        // Brand ids 2, 3 and 4 get their own colors; any other id, 1 included, takes the default
        // branch and brand_1_color.
        switch (items.get(position).getItemBrandId()) {
            default:
                holder.brandName.setTextColor(context.getResources().getColor(R.color.brand_1_color));
                holder.title.setTextColor(context.getResources().getColor(R.color.brand_1_color));
                break;
            case 2:
                holder.brandName.setTextColor(context.getResources().getColor(R.color.brand_2_color));
                holder.title.setTextColor(context.getResources().getColor(R.color.brand_2_color));
                break;
            case 3:
                holder.brandName.setTextColor(context.getResources().getColor(R.color.brand_3_color));
                holder.title.setTextColor(context.getResources().getColor(R.color.brand_3_color));
                break;
            case 4:
                holder.brandName.setTextColor(context.getResources().getColor(R.color.brand_4_color));
                holder.title.setTextColor(context.getResources().getColor(R.color.brand_4_color));
                break;
        }

        holder.Plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only quantities from 1 to 29 reach the listener: at 29, plus computes 30 and
                // returns without a callback.
                int quantity = items.get(position).getItemQuantity() + 1;
                if (quantity >= 30)
                    return;
                else if (quantity < 1)
                    return;
                if (listener != null) {
                    listener.onClickChangeQuantity(position, quantity);
                }
            }
        });

        holder.Minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At quantity 1, minus computes 0 and is ignored, so this button never takes a row
                // below one; removal goes through the delete icon instead.
                int quantity = items.get(position).getItemQuantity() - 1;
                if (quantity >= 30)
                    return;
                else if (quantity < 1)
                    return;
                if (listener != null) {
                    listener.onClickChangeQuantity(position, quantity);
                }
            }
        });
        return convertView;
    }
}
