/*
 * Shows redeemable rewards with title, description, point cost and image, graying out the redeem
 * button when a reward costs more than the user's points. Redeem and image taps go to a listener
 * set with setListener, each carrying the row position. The balance is fixed at construction, so
 * button colors compare against that value for the adapter's lifetime; restart only swaps the
 * list. Rows are recycled with a tag holder, and click listeners are replaced on each bind.
 */
package com.torremex.www.wardrestaurant.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torremex.www.wardrestaurant.R;
import com.torremex.www.wardrestaurant.items.RedemptionRewardsModel;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RedemptionRewardAdapter extends ArrayAdapter<RedemptionRewardsModel.Datum> {

    private Context context;
    private List<RedemptionRewardsModel.Datum> items;
    /**
     * Balance captured once in the constructor; nothing here updates it.
     */
    private int CurrentPoints;
    private OnCustomListClicked listener;

    /**
     * Row tap callbacks. Both receive the position the row was bound at; OnClickImage also
     * receives the tapped ImageView.
     */
    public interface OnCustomListClicked {
        void OnClickRedeem(int position);
        void OnClickImage(View itemView,int position);
    }

    /**
     * Must be set before a redeem button is tapped, since the redeem handler calls the listener
     * directly. The image handler skips the call when none is set.
     */
    public void setListener(OnCustomListClicked listener){
        this.listener = listener;
    }

    public RedemptionRewardAdapter(Context context, int textViewResourceId, List<RedemptionRewardsModel.Datum> objects, int currentPoints) {
        super(context, textViewResourceId, objects);
        this.context = context;
        items = objects;
        CurrentPoints=currentPoints;

    }

    public void restart(List<RedemptionRewardsModel.Datum> objects) {
        items = objects;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public RedemptionRewardsModel.Datum getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        viewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(
                    R.layout.reward_wallet_items, parent, false);
            holder = new viewHolder();
            holder.TitleReward = convertView.findViewById(R.id.TitleReward);
            holder.RewardDescription = convertView.findViewById(R.id.RewardDescription);
            holder.RewardImage = convertView.findViewById(R.id.RewardImage);
            holder.PointsNumber = convertView.findViewById(R.id.PointsNumber);
            holder.rewardRedeemButton = convertView.findViewById(R.id.rewardRedeemButton);

            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        holder.TitleReward.setText(items.get(position).getTitle());
        holder.RewardDescription.setText(items.get(position).getDescription());
        holder.PointsNumber.setText(items.get(position).getNumberOfPoints()+" "+ context.getResources().getString(R.string.Points2_st));


        // resize(0, 600) scales the image to 600 pixels tall, with width 0 keeping the aspect
        // ratio. The placeholder shows while a URL loads. With no URL, the placeholder drawable
        // itself is loaded at the same size.
        if (items.get(position).getImageUrl() != null && !items.get(position).getImageUrl().isEmpty()) {
            Picasso.get()
                    .load(items.get(position).getImageUrl())
                    .placeholder(R.drawable.long_place_holder)
                    .resize(0, 600)
                    .into(holder.RewardImage);
        } else {
            Picasso.get()
                    .load(R.drawable.long_place_holder)
                    .resize(0, 600)
                    .into(holder.RewardImage);
        }

        // A reward costing 500 with a 300-point balance gets the gray background, while a cost of
        // exactly 300 keeps the normal button. Only the background changes; the button still
        // receives clicks.
        if (items.get(position).getNumberOfPoints() > CurrentPoints){
            holder.rewardRedeemButton.setBackgroundResource(R.drawable.rounded_gray);
        }else {
            holder.rewardRedeemButton.setBackgroundResource(R.drawable.rounded_button);;
        }

        // New listeners on every bind capture the current final position, so a recycled row
        // reports the item it is showing now.
        holder.rewardRedeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnClickRedeem(position);
            }
        });

        holder.RewardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.OnClickImage(v,position);
                }
            }
        });


        return convertView;
    }


    public class viewHolder {
        TextView TitleReward;
        TextView RewardDescription;
        ImageView RewardImage;
        TextView PointsNumber;
        Button rewardRedeemButton;
    }
}
