package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply listing the debit wallet statement, with the status code and message.
 */
public class BaseCreditItem {
    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    /**
     * This stays null when the reply has no REPORT key, so callers check it before iterating.
     */
    @SerializedName("REPORT")
    @Expose
    ArrayList<CreditHistoryItem> items = null;
}
