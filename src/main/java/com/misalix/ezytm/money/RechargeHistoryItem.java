/*
 * Gson model for one recharge report row. The JSON keys keep the server's spellings, such as
 * TranscationID and OrignalOperatorId, so the annotation strings must match the reply exactly. The
 * Java field names can change freely.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class RechargeHistoryItem extends RechargeReportResponse {

    /**
     * The only numeric field; the amount and the date arrive as text.
     */
    @Expose
    @SerializedName("RechargeID")
    Integer rechargeId;

    @Expose
    @SerializedName("TranscationID")
    String transactionId;

    @Expose
    @SerializedName("MobileNO")
    String mobileNo;

    @Expose
    @SerializedName("OrignalOperatorId")
    String originalOperatorId;

    @Expose
    @SerializedName("Operator")
    String operator;

    @Expose
    @SerializedName("Amount")
    String amount;

    @Expose
    @SerializedName("Date")
    String date;

    @Expose
    @SerializedName("Status")
    String status;

    @Expose
    @SerializedName("Medium")
    String medium;
}
