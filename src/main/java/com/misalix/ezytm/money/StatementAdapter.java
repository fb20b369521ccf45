/*
 * Shows statement entries in a RecyclerView, one row per StatementItem, with the same six fields
 * and tap-to-dial behavior as CreditHistoryAdapter. onCreateViewHolder inflates the row,
 * StatementViewHolder caches its text views, and onBindViewHolder fills them for each position and
 * binds a click on the number to a dialer intent.
 */
package com.misalix.ezytm.money;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

final class StatementAdapter
        extends RecyclerView.Adapter {

    ArrayList<StatementItem> statements;
    Context context;

    public StatementAdapter(Context context, ArrayList<StatementItem> statements) {
        this.context = context;
        this.statements = statements;
    }

    @Override
    public final int getItemCount() {
        // A null list is treated as empty.
        return statements != null ? statements.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StatementViewHolder statementViewHolder = (StatementViewHolder) holder;
        final StatementItem item = statements.get(position);
        statementViewHolder.dateText.setText(item.txnDate);
        statementViewHolder.nameText.setText(item.userName);
        statementViewHolder.numberText.setText(item.mobileNo);
        statementViewHolder.txnText.setText(item.txnType);
        statementViewHolder.amountText.setText(item.amount);
        statementViewHolder.balanceText.setText(item.balance);

        // Rebound on every bind since holders are reused; the listener closes over this position's
        // item, so a tap dials the row's current number.
        statementViewHolder.numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Required when the context is not an Activity; ACTION_DIAL opens the dialer with
                // the number filled in but places no call.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("tel:"+item.mobileNo));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewLoc) {
        // Uses credit_his_item, the same row layout CreditHistoryAdapter inflates, so both lists
        // share the same view ids and look.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.credit_his_item, viewGroup, false);
        return new StatementViewHolder(view);
    }

    public final class StatementViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public TextView nameText;
        public TextView numberText;
        public TextView txnText;
        public TextView amountText;
        public TextView balanceText;

        public StatementViewHolder(View item) {
            super(item);
            dateText = (TextView) item.findViewById(R.id.text_date);
            nameText = (TextView) item.findViewById(R.id.text_name);
            numberText = (TextView) item.findViewById(R.id.text_number);
            txnText = (TextView) item.findViewById(R.id.text_txn);
            amountText = (TextView) item.findViewById(R.id.text_amount);
            balanceText = (TextView) item.findViewById(R.id.text_balance);
        }
    }
}
