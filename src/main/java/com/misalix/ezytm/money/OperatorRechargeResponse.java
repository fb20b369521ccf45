/*
 * Operator reply whose Operator array is read as OperatorSpinnerInfo items, next to the usual
 * ERROR and MESSAGE status strings.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OperatorRechargeResponse {

    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    @SerializedName("Operator")
    @Expose
    ArrayList<OperatorSpinnerInfo> operators = null;

}
