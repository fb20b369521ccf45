/*
 * Gson model for one remittance report row. bankId is typed Object, so Gson keeps whatever JSON
 * type arrives, and amount is a Double, so fractional amounts parse; the other fields are Strings.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class RemittanceItem
        extends ReportResponse {

    @SerializedName("Date")
    @Expose
    String date;

    @SerializedName("statusdes")
    @Expose
    String statusDesc;

    @SerializedName("dmrrequesttxnid")
    @Expose
    String remittanceTxnId;

    @SerializedName("cusmobiloeno")
    @Expose
    String customerMobile;

    @SerializedName("dmrbankid")
    @Expose
    Object bankId;

    @SerializedName("Beneficiary")
    @Expose
    String beneficiary;

    @SerializedName("amount")
    @Expose
    Double amount;
}
