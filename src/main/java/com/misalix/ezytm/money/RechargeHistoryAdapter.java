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

/**
 * Lists recharge history rows, colouring each row by its status text.
 */
final class RechargeHistoryAdapter extends RecyclerView.Adapter {

    ArrayList<RechargeHistoryItem> items;
    Context context;

    public RechargeHistoryAdapter(Context context, ArrayList<RechargeHistoryItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * A null list shows as an empty list instead of throwing.
     */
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

        final RechargeHistoryItem item3;
        // Final so the dial click listener below can capture this row's item.
        item3 = this.items.get(position);

        mViewHolder.dateView.setText(item3.date);
        mViewHolder.transactionView.setText(item3.transactionId);
        mViewHolder.mobileView.setText(item3.mobileNo);
        // rechargeId is an Integer; a row without RechargeID makes toString() throw here.
        mViewHolder.rechargeView.setText(item3.rechargeId.toString());
        mViewHolder.operatorView.setText(item3.originalOperatorId);
        mViewHolder.airOperatorView.setText(item3.operator);
        mViewHolder.amountView.setText(item3.amount);
        mViewHolder.mediumView.setText(item3.medium);

        // Tapping the mobile number opens the dialer with it prefilled; ACTION_DIAL does not place
        // the call.
        mViewHolder.mobileView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v1) {
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                // Needed because the adapter's context may not be an Activity.
                phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                phoneIntent.setData(Uri.parse("tel:" + item3.mobileNo));
                context.startActivity(phoneIntent);
            }
        });


        // Only the upper-case and capitalised spellings are matched, so "success" falls to the
        // else branch, which clears the recycled row's colours. A null status throws here.
        if (item3.status.equals("SUCCESS") || item3.status.equals("Success")) {
            mViewHolder.amountLayout.setBackground(ContextCompat.getDrawable(this.context, R.drawable.green_balance));
            mViewHolder.statusView.setText(item3.status);
            mViewHolder.statusView.setTextColor(Color.parseColor("#23c11d"));

        } else if (item3.status.equals("FAILED") || item3.status.equals("Failed")) {
            mViewHolder.amountLayout.setBackground(ContextCompat.getDrawable(this.context, R.drawable.failed_amount));
            mViewHolder.statusView.setText(item3.status);
            mViewHolder.statusView.setTextColor(Color.parseColor("#f50f1f"));

        } else if (item3.status.equals("HOLD") || item3.status.equals("Hold") ||item3.status.equals("PROCESSING") || item3.status.equals("Processing")) {
            mViewHolder.amountLayout.setBackground(ContextCompat.getDrawable(this.context, R.drawable.hold_amount));
            mViewHolder.statusView.setText(item3.status);
            mViewHolder.statusView.setTextColor(Color.parseColor("#a3a306"));

        }else if (item3.status.equals("REFUNDED") || item3.status.equals("Refunded")) {
            mViewHolder.amountLayout.setBackground(ContextCompat.getDrawable(this.context, R.drawable.refunded_amount));
            mViewHolder.statusView.setText(item3.status);
            mViewHolder.statusView.setTextColor(Color.parseColor("#FF4500"));

        } else {
            mViewHolder.amountLayout.setBackground(null);
            mViewHolder.statusView.setText(item3.status);
            mViewHolder.statusView.setTextColor(Color.parseColor("#000000"));
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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
