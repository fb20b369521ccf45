/*
 * Gson target for a fund-list reply: ERROR and MESSAGE status strings plus a FUNDLIST array of
 * FundRequestItem, null when the key is missing.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FundListResponse {

    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    @SerializedName("FUNDLIST")
    @Expose
    ArrayList<FundRequestItem> fundList = null;

}
