/*
 * Binds a list of products to RecyclerView rows inflated from recycler_item, showing each
 * product's name, its first price and an image with rounded corners. The holder looks up its views
 * once per inflated row. onBindViewHolder then refills them for whichever position a recycled row
 * is reused at. The row count always reads the current size of the list passed to the constructor.
 */
package com.torremex.www.wardrestaurant.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.ProductItems;
import com.torremex.www.wardrestaurant.utils.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AddMoreAdapter extends RecyclerView.Adapter<AddMoreAdapter.MyViewHolder> {

    /**
     * Held by reference, so changes the caller makes to this list show once the adapter is
     * notified.
     */
    private List<ProductItems> items;

    private Context context;


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView productTitle,priceHeaderTxt;
        private ImageView productImage;
        private CardView transitionsContainer;

        private MyViewHolder(View view) {
            super(view);
            productTitle = view.findViewById(R.id.productTitle);
            productImage = view.findViewById(R.id.productImage);
            priceHeaderTxt = view.findViewById(R.id.priceHeaderTxt);
            transitionsContainer = view.findViewById(R.id.transitionsContainer);
        }
    }


    public AddMoreAdapter(List<ProductItems> items, Context context) {
        this.items = items;
        this.context=context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the layout's root params be resolved against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recycler_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        ProductItems item = items.get(position);
        holder.productTitle.setText(item.getName());

        // Only the first price entry is shown, as "<currency display name> <price>", e.g. "USD
        // 12.5". A null or empty price list clears the text, which a recycled row may still hold.
        if (item.getProductItemPrices()!=null && item.getProductItemPrices().size()>0){
             holder.priceHeaderTxt.setText(item.getProductItemPrices().get(0).getCurrancyDisplayName()+" "+item.getProductItemPrices().get(0).getPrice());
        } else {
             holder.priceHeaderTxt.setText("");
        }

        // Both branches go through Picasso with fit() and the same corner transform. A row without
        // a URL therefore still replaces whatever image a recycled row showed. fit() waits until
        // the ImageView is measured before loading.
        if (item.getImageUrl() != null && !item.getImageUrl().isEmpty()) {
            Picasso.get()
                    .load(item.getImageUrl())
                    .fit()
                    .transform(new RoundedCornersTransformation(25, 0))
                    .into(holder.productImage);
        } else {
            Picasso.get()
                    .load(R.drawable.place_holder)
                    .fit()
                    .transform(new RoundedCornersTransformation(25, 0))
                    .into(holder.productImage);
        }


    }

    @Override
    public int getItemCount() {
        // Read live each time, so it follows adds and removals on the shared list.
        return items.size();
    }


}
