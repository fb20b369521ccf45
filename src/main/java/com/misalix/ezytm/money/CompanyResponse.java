package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Reply with the company's contact details, along with the status code and message.
 */
public class CompanyResponse {
    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    /**
     * This stays null when the reply has no CONTACT key, so callers check it first.
     */
    @SerializedName("CONTACT")
    @Expose
    ArrayList<CompanyInfo> companies = null;
}
