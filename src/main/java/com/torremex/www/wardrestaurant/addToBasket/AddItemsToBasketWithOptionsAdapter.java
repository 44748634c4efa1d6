/*
 * Feeds an expandable list in which each group is a product option group and each child is one
 * choice within it. Group rows show the option label, with the maximum number of choices when one
 * is set, and an arrow for the expanded state. Child rows show the choice name and a formatted
 * price unless it is zero. They also show a checkbox or a radio button, depending on the group's
 * option type, ticked from the choice's selected flag. Groups and children are read from the
 * ProductItemOptions list taken at construction, and row views are recycled through holder tags.
 */
package com.torremex.www.wardrestaurant.addToBasket;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.AddToBasketNetworkItems;
import com.torremex.www.wardrestaurant.items.AddToBasketNetworkItems.OptionItems;
import com.torremex.www.wardrestaurant.items.AddToBasketNetworkItems.ProductItemOptions;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class AddItemsToBasketWithOptionsAdapter extends BaseExpandableListAdapter {

    /**
     * Group list as returned by items.getProductItemOptions(); getGroup, getGroupCount, getChild
     * and getChildrenCount all read from it.
     */
    private List<ProductItemOptions> _listDataHeader; // option groups
    // child data
    private List<OptionItems> _listDataChild = new ArrayList<>();

    private Context context;
    private String currency;

    public AddItemsToBasketWithOptionsAdapter(Context context, AddToBasketNetworkItems items,String currency) {
        this.context = context;
        this.currency = currency;
        this._listDataHeader = items.getProductItemOptions();
        OptionItems optionItems = new AddToBasketNetworkItems().new OptionItems();

        for (int j = 0; j < items.getProductItemOptions().size(); j++) {

            for (int k = 0; k < items.getProductItemOptions().get(j).getOptionItems().size(); k++) {
                optionItems.setProductOptionItemId(items.getProductItemOptions().get(j).getOptionItems().get(k).getProductOptionItemId());
                optionItems.setName(items.getProductItemOptions().get(j).getOptionItems().get(k).getName());
                optionItems.setPrice(items.getProductItemOptions().get(j).getOptionItems().get(k).getPrice());
                optionItems.setIsSelected(items.getProductItemOptions().get(j).getOptionItems().get(k).getIsSelected());
            }

            this._listDataChild.add(j,optionItems);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Children come from the group's own option list, indexed by the child position.
        return this._listDataHeader.get(groupPosition).getOptionItems()
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition,final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        final OptionItems childText = (OptionItems) getChild(groupPosition, childPosition);

        final ProductItemOptions header = (ProductItemOptions) getGroup(groupPosition);
        final ChildViewHolder childViewHolder ;
        // inflate the custom layout
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.checkbox_layout, parent, false);
            childViewHolder = new ChildViewHolder();
            childViewHolder.checkTitle = convertView.findViewById(R.id.checkTitle);
            childViewHolder.checkPrice = convertView.findViewById(R.id.checkPrice);
            childViewHolder.checkBox = convertView.findViewById(R.id.checkBox);
            childViewHolder.radioButton = convertView.findViewById(R.id.radioButton);
            convertView.setTag(childViewHolder);
        }else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }

        childViewHolder.checkTitle.setText(childText.getName());
        // A zero price hides the label with INVISIBLE rather than GONE, so the row keeps its
        // layout; the else branch sets it back to VISIBLE for recycled rows.
        if (childText.getPrice() == 0){
            childViewHolder.checkPrice.setVisibility(View.INVISIBLE);
        }else {
            childViewHolder.checkPrice.setVisibility(View.VISIBLE);
            // Always two decimals in the device locale: a price of 2.5 with currency "$" shows "$
            // 2.50" in an English locale.
            NumberFormat nf = NumberFormat.getInstance();
            nf.setMaximumFractionDigits(2);
            nf.setMinimumFractionDigits(2);
            String value = nf.format(childText.getPrice());
            childViewHolder.checkPrice.setText(String.format("%s %s",currency,value));
        }

        // Non-focusable controls let the ExpandableListView get the row click instead of the
        // checkbox or radio button taking focus.
        childViewHolder.checkBox.setFocusable(false);
        childViewHolder.radioButton.setFocusable(false);


        // Type 1 groups use checkboxes and type 2 groups use radio buttons, with the other control
        // hidden by GONE. The checked state is set explicitly both ways because a recycled row
        // still holds the previous choice's state.
        if (header.getOptionType()==1){
            childViewHolder.checkBox.setVisibility(View.VISIBLE);
            childViewHolder.radioButton.setVisibility(View.GONE);
            if (childText.getIsSelected()){
                childViewHolder.checkBox.setChecked(true);
            }else {
                childViewHolder.checkBox.setChecked(false);
            }

        }else if (header.getOptionType()==2){
            childViewHolder.checkBox.setVisibility(View.GONE);
            childViewHolder.radioButton.setVisibility(View.VISIBLE);
            if (childText.getIsSelected()){
                childViewHolder.radioButton.setChecked(true);
            }else {
                childViewHolder.radioButton.setChecked(false);
            }
        }

        return convertView;
    }

    /**
     * Caches a child row's title, price and both selection controls; only one control is visible
     * at a time.
     */
    private class ChildViewHolder{
        TextView checkTitle,checkPrice;
        AppCompatCheckBox checkBox;
        AppCompatRadioButton radioButton;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count per group is the size of that group's option list, matching what getChild
        // indexes.
        return this._listDataHeader.get(groupPosition).getOptionItems()
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are positions and hasStableIds returns false, so the list does not
        // rely on ids surviving data changes.
        return groupPosition;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        ProductItemOptions headerTitle = (ProductItemOptions) getGroup(groupPosition);
        final GroupViewHolder groupViewHolder ;

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_group, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.groupName = convertView.findViewById(R.id.groupName);
            groupViewHolder.arrowIndicator = convertView.findViewById(R.id.arrowIndicator);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }



        // The arrow follows the expansion state passed in, so it flips each time the group row is
        // rebuilt after expanding or collapsing.
        if (isExpanded){
            groupViewHolder.arrowIndicator.setBackgroundResource(R.drawable.options_arrow_up);
        }else {
            groupViewHolder.arrowIndicator.setBackgroundResource(R.drawable.options_arrow_down);
        }

        groupViewHolder.groupName.setTypeface(null, Typeface.BOLD);
        // The maximum is a nullable Integer, and only a positive value is appended: label "Sauces"
        // with 2 becomes "Sauces (Maximum 2)", using the localized Maximum text.
        if (headerTitle.getMaximumNumberToSelect()!=null && headerTitle.getMaximumNumberToSelect()>0){
            groupViewHolder.groupName.setText(headerTitle.getOptionLable()+" ("+context.getResources().getString(R.string.Maximum_st)+" "+ headerTitle.getMaximumNumberToSelect()+")");
        }else
            groupViewHolder.groupName.setText(headerTitle.getOptionLable());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true makes child rows clickable, so a child click listener can handle
        // selection.
        return true;
    }

    private class GroupViewHolder{
        TextView groupName ;
        ImageView arrowIndicator;
    }
}
