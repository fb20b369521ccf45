/*
 * Shows transaction history entries in a RecyclerView, one row per entry. Each row shows the date,
 * transaction id, opening and closing balance, credit and debit amounts and type.
 * onCreateViewHolder inflates transaction_history_item, and the holder looks up the seven text
 * views once. onBindViewHolder copies the entry at each position into them. A null list is allowed
 * and shows no rows.
 */
package com.misalix.ezytm.money;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

final class TransactionHistoryAdapter extends RecyclerView.Adapter {

    ArrayList<TransactionHistoryItem> items;
    Context context;

    public TransactionHistoryAdapter(Context context, ArrayList<TransactionHistoryItem> items) {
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
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TransactionHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_history_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates TransactionHistoryViewHolder
        // instances.
        TransactionHistoryViewHolder mViewHolder = (TransactionHistoryViewHolder) holder;
        TransactionHistoryItem item = this.items.get(position);
        mViewHolder.dateView.setText(item.date);
        // transactionId is an Integer, so toString is needed for text; a null id throws here.
        mViewHolder.transactionView.setText(item.transactionId.toString());
        // The balances and amounts are shown exactly as the server sent them, with no number
        // formatting.
        mViewHolder.openingBalanceView.setText(item.openingBalance);
        mViewHolder.creditAmountView.setText(item.creditAmount);
        mViewHolder.debitAmountView.setText(item.debitAmount);
        mViewHolder.closingBalanceView.setText(item.closingBalance);
        mViewHolder.typeView.setText(item.type);
    }

    public final class TransactionHistoryViewHolder extends RecyclerView.ViewHolder {

        public TextView dateView;
        public TextView transactionView;
        public TextView openingBalanceView;
        public TextView creditAmountView;
        public TextView debitAmountView;
        public TextView closingBalanceView;
        public TextView typeView;


        public TransactionHistoryViewHolder(View itemView) {
            super(itemView);
            this.dateView = (TextView) itemView.findViewById(R.id.text_date);
            this.transactionView = (TextView) itemView.findViewById(R.id.text_transaction);
            this.openingBalanceView = (TextView) itemView.findViewById(R.id.text_openingbalance);
            this.creditAmountView = (TextView) itemView.findViewById(R.id.text_creditamount);
            this.debitAmountView = (TextView) itemView.findViewById(R.id.text_debitamount);
            this.closingBalanceView = (TextView) itemView.findViewById(R.id.text_closingbalance);
            this.typeView = (TextView) itemView.findViewById(R.id.text_type);

        }
    }
}
