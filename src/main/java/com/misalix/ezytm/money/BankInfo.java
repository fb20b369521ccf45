/*
 * Gson model for one bank entry, mapping the Bank_name and Bankid JSON keys to the bankName and
 * bankId fields.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class BankInfo extends BankListResponse {

    @Expose
    @SerializedName("Bank_name")
    String bankName;

    @Expose
    @SerializedName("Bankid")
    Integer bankId;
}
