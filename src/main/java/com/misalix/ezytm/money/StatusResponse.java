/*
 * Bare status reply. The wallet request form treats ERROR "0" as success and "9" as a forced
 * logout, and otherwise shows MESSAGE.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class StatusResponse {

    @Expose
    @SerializedName("MESSAGE")
    String message;

    @Expose
    @SerializedName("ERROR")
    String error;
}
