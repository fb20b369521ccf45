package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply listing the data card operators, with the status code and message.
 */
public class BaseOperator {
    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    /**
     * The key is mixed-case "Operator"; Gson matches key names exactly.
     */
    @SerializedName("Operator")
    @Expose
    ArrayList<OperatorItem> operators = null;
}
