/*
 * Gson model for one credit history row, read by CreditHistoryAdapter; amount and balance arrive
 * as Strings and are shown exactly as sent, with no number formatting.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class CreditHistoryItem
        extends BaseCreditItem {

    @SerializedName("Txn_Date")
    @Expose
    String txnDate;

    @SerializedName("UserName")
    @Expose
    String userName;

    @SerializedName("Mobile_No")
    @Expose
    String mobileNo;

    @SerializedName("Amount")
    @Expose
    String amount;

    @SerializedName("Txn_Type")
    @Expose
    String txnType;

    @SerializedName("Balance")
    @Expose
    String balance;
}
