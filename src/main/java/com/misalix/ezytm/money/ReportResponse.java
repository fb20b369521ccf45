/*
 * Report reply whose REPORT array is read as RemittanceItem entries instead, beside the same ERROR
 * and MESSAGE strings.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ReportResponse {

    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    @SerializedName("REPORT")
    @Expose
    ArrayList<RemittanceItem> report = null;

}
