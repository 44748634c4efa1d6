/*
 * Binds a list of ProductItems to rows inflated from product_item_header, showing each product's
 * image, its name, its first price with currency text, and a title colour chosen by brand id. Rows
 * are recycled through a viewHolder kept in the view tag, so every visible property is reset on
 * each bind. When a row within the last two positions is bound, the adapter asks whichever owner
 * was passed in, an ItemsListActivity or a ProductsFragment, to load more. restart swaps in a new
 * list and redraws.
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
import com.torremex.www.wardrestaurant.items.ProductItemPrices;
import com.torremex.www.wardrestaurant.items.ProductItems;
import com.torremex.www.wardrestaurant.products.ProductsFragment;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsAdapter extends ArrayAdapter<ProductItems> {
    private Context context;
    private List<ProductItems> items;
    private String selectedBrandName;
    private int selectedBrandId;
    /**
     * Each constructor sets only one of these two owners; the other stays null.
     */
    private ItemsListActivity itemsListActivity;
    private ProductsFragment productsFragment;

    public ProductsAdapter(Context context, int layout, List<ProductItems> items, ItemsListActivity itemsListActivity, String selectedBrandName, int selectedBrandId) {
        super(context, layout, items);
        this.context = context;
        this.items = items;
        this.itemsListActivity = itemsListActivity;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
    }

    public ProductsAdapter(Context context, int layout, List<ProductItems> items, ProductsFragment productsFragment, String selectedBrandName, int selectedBrandId) {
        super(context, layout, items);
        this.context = context;
        this.items = items;
        this.productsFragment = productsFragment;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
    }

    /**
     * The holder caches the four child views so findViewById runs once per inflated row instead of
     * on every bind.
     */
    public class viewHolder {
        private TextView productTitle;
        private ImageView productImage;
        private TextView priceHeaderTxt;
        private TextView priceUnitHeader;
    }

    /**
     * getCount, getItem and getView all read this field, so replacing it and calling
     * notifyDataSetChanged makes the list redraw from the new data.
     */
    public void restart(List<ProductItems> itemArrayList) {
        items = itemArrayList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ProductItems getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay with an item when restart replaces or
        // reorders the list.
        return position;
    }
    private void initControlors(View v, viewHolder holder){
        holder.productTitle = v.findViewById(R.id.productTitle);
        holder.productImage = v.findViewById(R.id.productImage);
        holder.priceHeaderTxt=v.findViewById(R.id.priceHeaderTxt);
        holder.priceUnitHeader=v.findViewById(R.id.priceUnitHeader);
    }
    /**
     * A given convertView is reused; otherwise the row is inflated without being attached to
     * parent, since the adapter view attaches it, and the holder is stored in its tag for later
     * binds.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.product_item_header, parent, false);
            holder = new viewHolder();
            initControlors(convertView, holder);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        // A null or empty URL loads the placeholder drawable directly; otherwise the URL loads
        // with the placeholder shown until the image arrives. Both paths resize to 300x300 because
        // Picasso's centerCrop needs a target size.
        if ((null == items.get(position).getImageUrl() || items.get(position).getImageUrl().isEmpty())) {
            Picasso.get()
                    .load(R.drawable.place_holder)
                    .centerCrop()
                    .resize(300, 300)
                    .into(holder.productImage);
        } else {
            Picasso.get()
                    .load(items.get(position).getImageUrl())
                    .placeholder(R.drawable.place_holder)
                    .centerCrop()
                    .resize(300, 300)
                    .into(holder.productImage);
        }
        holder.productTitle.setText(items.get(position).getName());
        if(items.get(position).getProductItemPrices()!= null && items.get(position).getProductItemPrices().size() > 0) {
         // Only the first price entry is shown. A price of 0 hides both labels but still writes
         // their text below, so a later bind with a non-zero price only has to make them visible
         // again.
         if(items.get(position).getProductItemPrices().get(0).getPrice() == 0){
             holder.priceHeaderTxt.setVisibility(View.INVISIBLE);
             holder.priceUnitHeader.setVisibility(View.INVISIBLE);
         }else {
             holder.priceHeaderTxt.setVisibility(View.VISIBLE);
             holder.priceUnitHeader.setVisibility(View.VISIBLE);
         }
            holder.priceHeaderTxt.setText(items.get(position).getProductItemPrices().get(0).getPrice()+"");
            holder.priceUnitHeader.setText(items.get(position).getProductItemPrices().get(0).getCurrancyDisplayName());
        } else {
            // No price hides both like a zero price, or a recycled row would keep another's.
            holder.priceHeaderTxt.setVisibility(View.INVISIBLE);
            holder.priceUnitHeader.setVisibility(View.INVISIBLE);
        }
        // Ids 1 to 4 pick their own colour and any other id falls back to brand 1; for example,
        // selectedBrandId 7 gives brand_1_color.
        switch (selectedBrandId) {
            case 1:
                holder.productTitle.setTextColor(context.getResources().getColor(R.color.brand_1_color));
                break;
            case 2:
                holder.productTitle.setTextColor(context.getResources().getColor(R.color.brand_2_color));
                break;
            case 3:
                holder.productTitle.setTextColor(context.getResources().getColor(R.color.brand_3_color));
                break;
            case 4:
                holder.productTitle.setTextColor(context.getResources().getColor(R.color.brand_4_color));
                break;
            default:
                holder.productTitle.setTextColor(context.getResources().getColor(R.color.brand_1_color));
                break;

        }
        // Request the next page when the list is nearly scrolled to its end
        if(position + 2 >= getCount()){
            // With 20 items, binding position 18 or 19 triggers this; with two or fewer items
            // every row does, and rebinding those rows while scrolling calls loadMore again each
            // time. The activity takes priority, and the fragment is called only when no activity
            // was given.
            if(itemsListActivity!= null){
                itemsListActivity.loadMore();
            }else{
                if(productsFragment != null){
                    productsFragment.loadMore();
                }
            }
        }
        return convertView;
    }
}
