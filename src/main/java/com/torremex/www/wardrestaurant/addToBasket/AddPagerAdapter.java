/*
 * Pages through the products of a ProductsItems, building one AddItemsToBasketWithOptions fragment
 * per product. Each fragment gets that product's name, id and image URL plus the brand name and id
 * shared by all pages, and page titles are the product names.
 */
package com.torremex.www.wardrestaurant.addToBasket;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torremex.www.wardrestaurant.items.ProductsItems;

public class AddPagerAdapter extends FragmentStatePagerAdapter {

    private ProductsItems items ;
    private Context context;
    private int selectedBrandId;
    private String selectedBrandName;

    public AddPagerAdapter(FragmentManager fm ,Context context,ProductsItems items,String selectedBrandName,int selectedBrandId) {
        super(fm);
        this.context = context;
        this.items = items;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
    }

    @Override
    public int getCount() {
        return items.getProductItems().size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built per call, so each page's state comes only from these arguments.
        return AddItemsToBasketWithOptions.newInstance(items.getProductItems().get(position).getName(),
                                                       items.getProductItems().get(position).getId(),
                                                       items.getProductItems().get(position).getImageUrl(),
                                                       selectedBrandName,selectedBrandId);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return items.getProductItems().get(position).getName();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager discard and recreate every page on notifyDataSetChanged,
        // so pages always match the current product list.
        return POSITION_NONE;
    }

}
