package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Recharge reply made up only of the status code and the message.
 */
public final class RechargeResponse {

    /**
     * There is no list field, and Gson ignores any extra keys in the reply.
     */
    @SerializedName("ERROR")
    @Expose
    String error;
    @SerializedName("MESSAGE")
    @Expose
    String message;

}
