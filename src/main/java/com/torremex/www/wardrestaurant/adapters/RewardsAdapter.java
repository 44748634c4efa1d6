/*
 * Binds reward entries to list rows with title, description, expiry date and image, and marks
 * redeemed or expired rewards in gray with a bracketed label. It asks the owning
 * RewardsListActivity to load more when the last rows are bound. For example, with 10 rewards,
 * binding position 8 or 9 calls loadMore, and it does so each time either row is bound. The
 * adapter reads from its own items field rather than the list given to ArrayAdapter, so restart
 * can swap lists while getCount, getItem and getView stay in step. Each row keeps a viewHolder tag
 * so recycled rows skip the view lookups.
 */
package com.torremex.www.wardrestaurant.adapters;

import android.content.Context;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.RewardsListActivity;
import com.torremex.www.wardrestaurant.items.RewardItems;
import com.torremex.www.wardrestaurant.utils.UiConstants;
import com.torremex.www.wardrestaurant.utils.UtilityHelper;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RewardsAdapter extends ArrayAdapter<RewardItems.RewardModel> {
    private Context context;
    /**
     * Source for getCount, getItem and getView; restart replaces it, so it can differ from the
     * list held by the ArrayAdapter superclass.
     */
    private List<RewardItems.RewardModel> items;
    private RewardsListActivity rewardsListActivity;

    public RewardsAdapter(Context context, int resource, List<RewardItems.RewardModel> items,RewardsListActivity rewardsListActivity) {
        super(context, resource, items);
        this.context = context;
        this.items = items;
        this.rewardsListActivity = rewardsListActivity;
    }

    /**
     * Points the adapter at a new list and redraws; the superclass keeps the list from the
     * constructor, which is why the reading methods are overridden.
     */
    public void restart(List<RewardItems.RewardModel> items){
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public RewardItems.RewardModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final viewHolder[] finalHolder = new viewHolder[1];

        if (convertView != null)
        {
            // Recycled rows carry the holder set below, so their child views are reused without
            // another findViewById.
            finalHolder[0] = (viewHolder) convertView.getTag();

        }else
        {
            // Es werden keine wiederverwendende Views mehr angezeigt, also werden neue Views erzeugt
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.rewards_items, parent,false);

            finalHolder[0] = new viewHolder();
            finalHolder[0].TitleReward = convertView.findViewById(R.id.TitleReward);
            finalHolder[0].RewardDescription = convertView.findViewById(R.id.RewardDescription);
            finalHolder[0].RewardImage = convertView.findViewById(R.id.RewardImage);
            finalHolder[0].Date = convertView.findViewById(R.id.Date);

            convertView.setTag(finalHolder[0]);
        }

        finalHolder[0].TitleReward.setText(items.get(position).getTitle());

        finalHolder[0].RewardDescription.setText(items.get(position).getDescription());
        // Shows the localized validUntil text, a space, then the expiry value as the model returns
        // it.
        finalHolder[0].Date.setText(context.getResources().getString(R.string.validUntil_st)+" " +items.get(position).getExpiryDate());


        // Only a non-null, non-empty URL is loaded; otherwise the placeholder drawable itself is
        // drawn, so a recycled row never keeps the previous reward's picture.
        if (items.get(position).getImageUrl()!=null && !items.get(position).getImageUrl().isEmpty()){
            // resize(0, 600) scales the image to 600 pixels high; a width of 0 tells Picasso to
            // keep the aspect ratio.
            Picasso.get().load(items.get(position).getImageUrl())
                    .placeholder(R.drawable.long_place_holder)
                    .resize(0, 600)
                    .into(finalHolder[0].RewardImage);
        }
        else
            Picasso.get().load(R.drawable.long_place_holder)
                    .resize(0, 600)
                    .into(finalHolder[0].RewardImage);

        // Rows are recycled, so the date's visibility and the title's colour are reset on every
        // bind. Otherwise a row last used for a redeemed reward would keep its date hidden and its
        // title gray. The description and date are gray in the row's layout for every reward.
        finalHolder[0].Date.setVisibility(View.VISIBLE);
        finalHolder[0].TitleReward.setTextColor(context.getResources().getColor(R.color.black));


        // Redeemed is tested first, so a reward that is both taken and expired shows as redeemed.
        // Only this case hides the date; an expired reward still shows its expiry.
        if (items.get(position).getHasTaken()){
            // Builds a title such as "Title (Redeemed)" and passes the bracketed label to
            // UtilityHelper.colorized as the part to colour with the accent colour.
            Spannable wordtoSpan = UtilityHelper.colorized(items.get(position).getTitle()+" ("+context.getResources().getString(R.string.Redeemed_st)+")","("+context.getResources().getString(R.string.Redeemed_st)+")", UiConstants.Colors.colorAccent);
            finalHolder[0].TitleReward.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
            finalHolder[0].TitleReward.setTextColor(context.getResources().getColor(R.color.gray));
            finalHolder[0].RewardDescription.setTextColor(context.getResources().getColor(R.color.gray));
            finalHolder[0].Date.setTextColor(context.getResources().getColor(R.color.gray));
            finalHolder[0].Date.setVisibility(View.GONE);
        }else if (items.get(position).getIsExpired()){
            Spannable wordtoSpan = UtilityHelper.colorized(items.get(position).getTitle()+" ("+context.getResources().getString(R.string.Expired_st)+")","("+context.getResources().getString(R.string.Expired_st)+")", UiConstants.Colors.colorAccent);
            finalHolder[0].TitleReward.setText(wordtoSpan, TextView.BufferType.SPANNABLE);
            finalHolder[0].TitleReward.setTextColor(context.getResources().getColor(R.color.gray));
            finalHolder[0].RewardDescription.setTextColor(context.getResources().getColor(R.color.gray));
            finalHolder[0].Date.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // request the next page when nearing the end of the list
        if (position+2>=getCount())
            rewardsListActivity.loadMore();

        return convertView;
    }

    /**
     * Holds a row's four views and is stored as the row's tag.
     */
    public class viewHolder
    {
        TextView TitleReward,Date,RewardDescription;
        ImageView RewardImage;
    }

}
