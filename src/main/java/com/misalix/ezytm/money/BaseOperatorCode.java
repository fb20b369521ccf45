package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply listing the DTH operators; status holds the reply's status code.
 */
public class BaseOperatorCode {
    /**
     * Named status but mapped from ERROR, the code that other replies keep in error.
     */
    @SerializedName("ERROR")
    @Expose
    String status;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    @SerializedName("Operator")
    @Expose
    ArrayList<OperatorCode> operators = null;
}
