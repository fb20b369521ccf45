/*
 * Gson model for the recharge report reply: MESSAGE and ERROR texts plus the REPORT array parsed
 * into RechargeHistoryItem objects.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RechargeReportResponse {

    @Expose
    @SerializedName("MESSAGE")
    String message;

    @Expose
    @SerializedName("ERROR")
    String error;

    @Expose
    @SerializedName("REPORT")
    ArrayList<RechargeHistoryItem> reports = null;
}
