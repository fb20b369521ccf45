/*
 * Gson model for company contact details; the phone field reads the JSON key "phon", so the
 * server's key must be spelled that way.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class CompanyInfo {

    @SerializedName("CompanyName")
    @Expose
    String companyName;

    @SerializedName("phon")
    @Expose
    String phone;

    @SerializedName("officeAddress")
    @Expose
    String officeAddress;

    @SerializedName("Email")
    @Expose
    String email;
}
