/*
 * Gson model for one transaction row. The JSON keys keep server spellings such as TranscationID
 * and OpneningBalance, and closingBalance reads the ClosingAmount key, so the annotation strings
 * must match the reply.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class TransactionHistoryItem extends ReportListResponse {

    @Expose
    @SerializedName("TranscationID")
    Integer transactionId;

    @Expose
    @SerializedName("OpneningBalance")
    String openingBalance;

    @Expose
    @SerializedName("CreditAmount")
    String creditAmount;

    @Expose
    @SerializedName("DebitAmount")
    String debitAmount;

    @Expose
    @SerializedName("ClosingAmount")
    String closingBalance;

    @Expose
    @SerializedName("Date")
    String date;

    @Expose
    @SerializedName("Type")
    String type;
}
