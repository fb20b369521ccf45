package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply listing the credit wallet statement; status holds the reply's status code.
 */
public class BaseStatement {
    /**
     * Named status but mapped from ERROR, the code that other replies keep in error.
     */
    @SerializedName("ERROR")
    @Expose
    String status;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    @SerializedName("REPORT")
    @Expose
    ArrayList<StatementItem> statements = null;
}
