/*
 * Gson target for the landline operators reply: the ERROR code, the MESSAGE text and the Operator
 * list, which stays null when absent.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LandlineOperatorResponse {

    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    @SerializedName("Operator")
    @Expose
    ArrayList<OperatorEntry> operators = null;

}
