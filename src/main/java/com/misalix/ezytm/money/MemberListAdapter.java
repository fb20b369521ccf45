/*
 * Shows a list of AgentInfo records in a RecyclerView, one row per entry. onCreateViewHolder
 * inflates view_member_item and its holder looks up the five text views once. onBindViewHolder
 * then copies the entry at each position into those views. The adapter keeps the caller's list
 * reference, so changes to that list appear only after the adapter is notified.
 */
package com.misalix.ezytm.money;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

final class MemberListAdapter extends RecyclerView.Adapter {

    ArrayList<AgentInfo> members;
    Context context;

    public MemberListAdapter(Context context, ArrayList<AgentInfo> members) {
        this.context = context;
        this.members = members;
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the members list passed to the constructor must not be
        // null, though it may be empty.
        return this.members.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates a MemberViewHolder.
        MemberViewHolder mViewHolder = (MemberViewHolder) holder;
        AgentInfo member = this.members.get(position);
        // The number is turned into a String first because setText(int) would read a number as a
        // string resource id.
        mViewHolder.memberIdView.setText(String.valueOf(member.agentId));
        mViewHolder.nameView.setText(member.agentName);
        mViewHolder.mobileView.setText(member.agentRegMobile);
        mViewHolder.balanceView.setText(String.valueOf(member.balance));
        mViewHolder.mailView.setText(member.agentEmail);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets the RecyclerView attach the row itself while the row
        // still gets layout params from parent.
        return new MemberViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_member_item, parent, false));
    }

    public final class MemberViewHolder extends RecyclerView.ViewHolder {

        public TextView balanceView;
        public TextView mailView;
        public TextView memberIdView;
        public TextView mobileView;
        public TextView nameView;

        public MemberViewHolder(View itemView) {
            super(itemView);
            this.memberIdView = (TextView) itemView.findViewById(R.id.text_memberid);
            this.nameView = (TextView) itemView.findViewById(R.id.text_name);
            this.mobileView = (TextView) itemView.findViewById(R.id.text_mobile);
            this.balanceView = (TextView) itemView.findViewById(R.id.text_balance);
            this.mailView = (TextView) itemView.findViewById(R.id.text_mail);
        }
    }
}
