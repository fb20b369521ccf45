/*
 * Gson target for a profile reply. Apart from ERROR and MESSAGE, every field is typed Object, so
 * Gson stores whatever JSON appears there: a String, a Double for any number, or a map or list for
 * nested values.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ProfileResponse {

    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    @SerializedName("WBalance")
    @Expose
    Object walletBalance;
    @SerializedName("News")
    @Expose
    Object news;
    @SerializedName("USERNAME")
    @Expose
    Object userName;
    @SerializedName("MOBILENUMBER")
    @Expose
    Object mobileNumber;
    @SerializedName("EMAIL")
    @Expose
    Object email;
    @SerializedName("USERTYPE")
    @Expose
    Object userType;

}
