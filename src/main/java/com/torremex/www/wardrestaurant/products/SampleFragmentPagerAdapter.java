/*
 * Builds one pager page per category from a CategoriesItems list, choosing a subcategory page or a
 * product page for each and titling it with the category name. The brand name and id given to the
 * constructor go to every page.
 */
package com.torremex.www.wardrestaurant.products;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.torremex.www.wardrestaurant.items.CategoriesItems;

public class SampleFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private Context context;
    private CategoriesItems items;
    private int selectedBrandId;
    private String selectedBrandName;

    public SampleFragmentPagerAdapter(FragmentManager manager, Context context, CategoriesItems items, String selectedBrandName, int selectedBrandId) {
        super(manager);
        this.context = context;
        this.items = items;
        this.selectedBrandName = selectedBrandName;
        this.selectedBrandId = selectedBrandId;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page whenever the data set is
        // reported as changed.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return items.getCategoryModel().size();
    }

    @Override
    public Fragment getItem(int position) {
        // Categories marked as having subcategories get a SubFragment; the others get a
        // ProductsFragment for that category id.
        if (items.getCategoryModel().get(position).getHasSubCategory())
            return SubFragment.newInstance(items.getCategoryModel().get(position).getId(), selectedBrandName, selectedBrandId);
        else
            return ProductsFragment.newInstance(items.getCategoryModel().get(position).getId(),
                    items.getCategoryModel().get(position).getName(), items.getCategoryModel().get(position).getIsMostPopular(), selectedBrandName, selectedBrandId);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return items.getCategoryModel().get(position).getName();
    }
}
