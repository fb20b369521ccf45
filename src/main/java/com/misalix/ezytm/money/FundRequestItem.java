/*
 * Gson model for one fund request, read by FundHistoryAdapter. amount is an Integer, so a JSON
 * amount with a fractional part would fail to parse; statusType selects the badge the adapter
 * shows.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class FundRequestItem
        extends FundListResponse {

    @SerializedName("Request_time")
    @Expose
    String requestTime;

    @SerializedName("MemberType")
    @Expose
    String memberType;

    @SerializedName("amount")
    @Expose
    Integer amount;

    @SerializedName("paymentmode")
    @Expose
    String paymentMode;

    @SerializedName("Bank")
    @Expose
    String bank;

    @SerializedName("Referenceno")
    @Expose
    String referenceNo;

    @SerializedName("Status_type")
    @Expose
    String statusType;
}
