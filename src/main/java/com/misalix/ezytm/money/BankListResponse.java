package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply listing the banks for the wallet request spinner, with the status code and message.
 */
public class BankListResponse {
    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    /**
     * This stays null when the reply has no BANKLIST key, so callers must check it before use.
     */
    @SerializedName("BANKLIST")
    @Expose
    ArrayList<BankInfo> banks = null;
}
