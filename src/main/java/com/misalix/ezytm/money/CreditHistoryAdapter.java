/*
 * Shows credit history entries in a RecyclerView, one row per CreditHistoryItem, and lets the user
 * tap a row's mobile number to open the dialer with it. The list is held by reference, so changes
 * to it need a notify call before they appear. onCreateViewHolder inflates the row and
 * CreditViewHolder caches its six text views; onBindViewHolder then fills them for each position.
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

final class CreditHistoryAdapter
        extends RecyclerView.Adapter {

    ArrayList<CreditHistoryItem> items;
    Context context;

    public CreditHistoryAdapter(Context context, ArrayList<CreditHistoryItem> creditHistoryItems) {
        this.context = context;
        this.items = creditHistoryItems;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, so no rows are drawn instead of failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CreditViewHolder historyViewHolder = (CreditViewHolder) holder;
        final CreditHistoryItem item = items.get(position);
        historyViewHolder.dateText.setText(item.txnDate);
        historyViewHolder.nameText.setText(item.userName);
        historyViewHolder.numberText.setText(item.mobileNo);
        historyViewHolder.txnText.setText(item.txnType);
        historyViewHolder.amountText.setText(item.amount);
        historyViewHolder.balanceText.setText(item.balance);

        // Set again on every bind because holders are recycled; the listener captures this
        // position's item, so a reused row dials its current number.
        historyViewHolder.numberText.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // Needed because the context may not be an Activity, and starting an activity from
                // a non-Activity context requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // ACTION_DIAL only fills in the dialer and places no call; a mobileNo of 12345
                // becomes tel:12345.
                intent.setData(Uri.parse("tel:"+item.mobileNo));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewLoc) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.credit_his_item, viewGroup, false);
        return new CreditViewHolder(view);
    }

    public final class CreditViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public TextView nameText;
        public TextView numberText;
        public TextView txnText;
        public TextView amountText;
        public TextView balanceText;

        public CreditViewHolder(View item) {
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
