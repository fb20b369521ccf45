/*
 * Gson target for an operator list: ERROR and MESSAGE status strings and an Operator array read as
 * OperatorBasic items, null when absent.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class OperatorListResponse {

    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    @SerializedName("Operator")
    @Expose
    ArrayList<OperatorBasic> operators = null;

}
