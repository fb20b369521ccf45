/*
 * Shows recharge history entries in a RecyclerView, one row per entry. onBindViewHolder fills each
 * row with the entry's date, ids, number, operators, amount and medium. It makes the mobile number
 * open the dialler when tapped, and it styles the amount box and status text by the status string.
 * Rows are recycled, so every status branch sets the background, the text and the colour, and
 * nothing carries over from an earlier entry.
 */
package com.misalix.ezytm.money;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

final class RechargeHistoryAdapter extends RecyclerView.Adapter {

    /**
     * May be null; getItemCount then reports zero rows.
     */
    ArrayList<RechargeHistoryItem> items;
    Context context;

    public RechargeHistoryAdapter(Context context, ArrayList<RechargeHistoryItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RechargeHistoryViewHolder mViewHolder = (RechargeHistoryViewHolder) holder;

        // Declared final so the click listener below can capture the entry.
        final RechargeHistoryItem item = this.items.get(position);

        mViewHolder.dateView.setText(item.date);
        mViewHolder.transactionView.setText(item.transactionId);
        mViewHolder.mobileView.setText(item.mobileNo);
        // rechargeId is an Integer, so toString gives text and avoids setText's resource-id
        // overload; a null id throws here.
        mViewHolder.rechargeView.setText(item.rechargeId.toString());
        mViewHolder.operatorView.setText(item.originalOperatorId);
        mViewHolder.airOperatorView.setText(item.operator);
        mViewHolder.amountView.setText(item.amount);
        mViewHolder.mediumView.setText(item.medium);

        // Each bind replaces the listener on the recycled view, so a tap always uses the number of
        // the entry now shown.
        mViewHolder.mobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                // NEW_TASK is needed when context is not an Activity, for example an application
                // context.
                phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ACTION_DIAL opens the dialler with the number filled in but does not place the
                // call.
                phoneIntent.setData(Uri.parse("tel:" + item.mobileNo));
                context.startActivity(phoneIntent);
            }
        });


        // Only the upper-case and capitalised spellings are matched, so "success" falls to the
        // else branch, which clears the recycled row's colours. A null status throws here.
        if (item.status.equals("SUCCESS") || item.status.equals("Success")) {
            // Each branch sets the amount-box drawable and the status text colour together.
            mViewHolder.amountLayout.setBackground(ContextCompat.getDrawable(this.context, R.drawable.green_balance));
            mViewHolder.statusView.setText(item.status);
            mViewHolder.statusView.setTextColor(Color.parseColor("#23c11d"));

        } else if (item.status.equals("FAILED") || item.status.equals("Failed")) {
            mViewHolder.amountLayout.setBackground(ContextCompat.getDrawable(this.context, R.drawable.failed_amount));
            mViewHolder.statusView.setText(item.status);
            mViewHolder.statusView.setTextColor(Color.parseColor("#f50f1f"));

        } else if (item.status.equals("HOLD") || item.status.equals("Hold") ||item.status.equals("PROCESSING") || item.status.equals("Processing")) {
            // HOLD and PROCESSING share one drawable and one colour, so the two look the same in
            // the list.
            mViewHolder.amountLayout.setBackground(ContextCompat.getDrawable(this.context, R.drawable.hold_amount));
            mViewHolder.statusView.setText(item.status);
            mViewHolder.statusView.setTextColor(Color.parseColor("#a3a306"));

        }else if (item.status.equals("REFUNDED") || item.status.equals("Refunded")) {
            mViewHolder.amountLayout.setBackground(ContextCompat.getDrawable(this.context, R.drawable.refunded_amount));
            mViewHolder.statusView.setText(item.status);
            mViewHolder.statusView.setTextColor(Color.parseColor("#FF4500"));

        } else {
            mViewHolder.amountLayout.setBackground(null);
            mViewHolder.statusView.setText(item.status);
            mViewHolder.statusView.setTextColor(Color.parseColor("#000000"));
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false, the RecyclerView attaches the row itself.
        return new RechargeHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.rechargehistory_item, parent, false));
    }

    public final class RechargeHistoryViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout amountLayout;
        public TextView dateView;
        public TextView transactionView;
        public TextView mobileView;
        public TextView rechargeView;
        public TextView operatorView;
        public TextView airOperatorView;
        public TextView amountView;
        public TextView statusView;
        public TextView mediumView;

        /**
         * Finds all ten views once per row so binding needs no lookups; text_status and
         * linear_amount must exist in rechargehistory_item, or binding throws.
         */
        public RechargeHistoryViewHolder(View itemView) {
            super(itemView);
            this.dateView = (TextView) itemView.findViewById(R.id.text_date);
            this.transactionView = (TextView) itemView.findViewById(R.id.text_transaction);
            this.mobileView = (TextView) itemView.findViewById(R.id.text_mobile);
            this.rechargeView = (TextView) itemView.findViewById(R.id.text_recharge);
            this.operatorView = (TextView) itemView.findViewById(R.id.text_operator);
            this.airOperatorView = (TextView) itemView.findViewById(R.id.text_air_operator);
            this.amountView = (TextView) itemView.findViewById(R.id.text_amount);
            this.mediumView = (TextView) itemView.findViewById(R.id.text_medium);
            this.statusView = (TextView) itemView.findViewById(R.id.text_status);
            this.amountLayout = (LinearLayout) itemView.findViewById(R.id.linear_amount);

        }
    }
}
