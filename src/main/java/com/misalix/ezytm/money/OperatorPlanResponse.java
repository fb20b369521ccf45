/*
 * Same shape as the other operator replies, but the Operator array is read as OperatorInfo items;
 * missing keys leave fields null.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OperatorPlanResponse {

    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    @SerializedName("Operator")
    @Expose
    ArrayList<OperatorInfo> operators = null;

}
