/*
 * Gson model for one wallet request, giving its id, agent, amount, time, payment mode and
 * reference. Every value is kept as a String, so ids and amounts need parsing before any
 * arithmetic.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class WalletRequestItem {

    @Expose
    @SerializedName("Request_Id")
    String requestId;

    @Expose
    @SerializedName("Agent_ID")
    String agentId;

    @Expose
    @SerializedName("AgentName")
    String agentName;

    @Expose
    @SerializedName("Amount")
    String amount;

    @Expose
    @SerializedName("Request_Time")
    String requestTime;

    @Expose
    @SerializedName("Payment_Mode")
    String paymentMode;

    @Expose
    @SerializedName("Reference_No")
    String referenceNo;
}
