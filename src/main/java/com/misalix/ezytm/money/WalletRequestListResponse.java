/*
 * Gson model for the wallet request list reply: MESSAGE and ERROR texts plus the WALRQLISTFORME
 * array parsed into WalletRequestItem objects.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class WalletRequestListResponse {

    @Expose
    @SerializedName("MESSAGE")
    String message;

    @Expose
    @SerializedName("ERROR")
    String error;

    @Expose
    @SerializedName("WALRQLISTFORME")
    ArrayList<WalletRequestItem> walletRequests = null;
}
