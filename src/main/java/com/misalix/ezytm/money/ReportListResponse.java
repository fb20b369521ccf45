/*
 * Gson target for a report reply: ERROR and MESSAGE plus a REPORT array read as
 * TransactionHistoryItem entries, null when the key is absent.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReportListResponse {

    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    @SerializedName("REPORT")
    @Expose
    ArrayList<TransactionHistoryItem> report = null;

}
