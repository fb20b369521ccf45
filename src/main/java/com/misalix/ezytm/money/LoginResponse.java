/*
 * Gson target for a login reply: ERROR and MESSAGE give the status, and TOKENID, USERTYPE and News
 * arrive as plain strings.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class LoginResponse {

    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("TOKENID")
    @Expose
    String tokenId;
    @SerializedName("USERTYPE")
    @Expose
    String userType;
    @SerializedName("MESSAGE")
    @Expose
    String message;
    @SerializedName("News")
    @Expose
    String news;

}
