/*
 * Shows fund requests in a RecyclerView, one row per FundRequestItem, with date, member type,
 * amount, payment mode, bank and reference number, plus a status badge. onCreateViewHolder
 * inflates the row and FundViewHolder caches its views; onBindViewHolder fills them and picks the
 * badge background and text color from the status string. The context passed in is used only to
 * load those badge drawables.
 */
package com.misalix.ezytm.money;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

final class FundHistoryAdapter
        extends RecyclerView.Adapter {

    ArrayList<FundRequestItem> items;
    Context context;

    public FundHistoryAdapter(Context context, ArrayList<FundRequestItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return items != null ? items.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FundViewHolder fundViewHolder = (FundViewHolder) holder;
        final FundRequestItem item = items.get(position);
        fundViewHolder.dateText.setText(item.requestTime);
        fundViewHolder.memberText.setText(item.memberType);
        // amount is an Integer, so it is turned into text here, and it must be non-null for
        // toString to work.
        fundViewHolder.balanceText.setText(item.amount.toString());
        fundViewHolder.paymentText.setText(item.paymentMode);
        fundViewHolder.bankText.setText(item.bank);
        fundViewHolder.referenceText.setText(item.referenceNo);

        // Matching is exact and case-sensitive against two spellings: APPROVE or Approve match,
        // but approve falls through to the last branch; statusType must not be null because equals
        // is called on it.
        if(item.statusType.equals("APPROVE") || item.statusType.equals("Approve")) {
            fundViewHolder.statusLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.green_balance));
            fundViewHolder.statusText.setText(item.statusType);
            fundViewHolder.statusText.setTextColor(Color.parseColor("#23c11d"));
        } else if(item.statusType.equals("CANCEL") || item.statusType.equals("Cancel")) {
            fundViewHolder.statusLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.failed_amount));
            fundViewHolder.statusText.setText(item.statusType);
            fundViewHolder.statusText.setTextColor(Color.parseColor("#f50f1f"));
        } else if(item.statusType.equals("HOLD") || item.statusType.equals("Hold")
                || item.statusType.equals("PENDING") || item.statusType.equals("Pending")) {
            // HOLD and PENDING, in either spelling, share one badge style.
            fundViewHolder.statusLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.hold_amount));
            fundViewHolder.statusText.setText(item.statusType);
            fundViewHolder.statusText.setTextColor(Color.parseColor("#a3a306"));
        } else {
            // Any other status clears the background and uses plain text; this reset matters
            // because holders are recycled, and without it a reused row would keep the previous
            // row's badge.
            fundViewHolder.statusLayout.setBackground(null);
            fundViewHolder.statusText.setText(item.statusType);
            fundViewHolder.statusText.setTextColor(Color.parseColor("#000000"));
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewLoc) {
        // Inflated with the parent for its layout params but not attached, since RecyclerView
        // attaches rows itself; viewLoc is the view type and is ignored because every row uses one
        // layout.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fund_his_item, viewGroup, false);
        return new FundViewHolder(view);
    }

    public final class FundViewHolder extends RecyclerView.ViewHolder {

        public TextView dateText;
        public TextView memberText;
        public TextView paymentText;
        public TextView bankText;
        public TextView referenceText;
        public TextView balanceText;
        public TextView statusText;
        public LinearLayout statusLayout;

        public FundViewHolder(View item) {
            super(item);
            dateText = (TextView) item.findViewById(R.id.text_date);
            memberText = (TextView) item.findViewById(R.id.text_member);
            paymentText = (TextView) item.findViewById(R.id.text_paymnet);
            bankText = (TextView) item.findViewById(R.id.text_bank);
            referenceText = (TextView) item.findViewById(R.id.text_reference);
            balanceText = (TextView) item.findViewById(R.id.text_balance);
            statusText = (TextView) item.findViewById(R.id.text_status);
            statusLayout = (LinearLayout) item.findViewById(R.id.fundlayout);
        }
    }
}
