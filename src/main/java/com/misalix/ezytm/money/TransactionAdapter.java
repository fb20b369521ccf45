/*
 * Binds a list of remittance items to remittance_item rows for a RecyclerView, one row per item in
 * list order. The adapter keeps the caller's list itself rather than a copy, so changes the caller
 * makes to that list show only after the adapter is notified. Each row holder looks up its six
 * text views once, and onBindViewHolder fills them with the item at that position.
 */
package com.misalix.ezytm.money;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists money transfer rows showing the beneficiary, customer mobile, amount and status.
 */
final class TransactionAdapter extends RecyclerView.Adapter {

    ArrayList<RemittanceItem> items;
    Context context;

    public TransactionAdapter(Context context, ArrayList<RemittanceItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * A null list counts as empty, so the RecyclerView shows no rows instead of failing.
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
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RemittanceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.remittance_item, parent, false));
    }

    /**
     * The cast holds because onCreateViewHolder only ever returns a RemittanceViewHolder.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RemittanceViewHolder mViewHolder = (RemittanceViewHolder) holder;
        RemittanceItem item = this.items.get(position);
        mViewHolder.dateView.setText(item.date);
        mViewHolder.transactionView.setText(item.remittanceTxnId);
        mViewHolder.beneficiaryView.setText(item.beneficiary);
        mViewHolder.mobileView.setText(item.customerMobile);
        // amount is passed through String.valueOf, so it shows in the default text form of its
        // type with no currency formatting.
        mViewHolder.amountView.setText(String.valueOf(item.amount));
        mViewHolder.statusView.setText(item.statusDesc);
    }

    /**
     * Caches the row's views, so binding a recycled row does no findViewById lookups.
     */
    public final class RemittanceViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView;
        public TextView transactionView;
        public TextView beneficiaryView;
        public TextView mobileView;
        public TextView amountView;
        public TextView statusView;

        public RemittanceViewHolder(View itemView) {
            super(itemView);
            this.dateView = (TextView) itemView.findViewById(R.id.remit_date);
            this.transactionView = (TextView) itemView.findViewById(R.id.remit_id);
            this.beneficiaryView = (TextView) itemView.findViewById(R.id.remit_name);
            this.mobileView = (TextView) itemView.findViewById(R.id.remit_mobile);
            this.amountView = (TextView) itemView.findViewById(R.id.remit_amount);
            this.statusView = (TextView) itemView.findViewById(R.id.remit_status);
        }
    }
}
