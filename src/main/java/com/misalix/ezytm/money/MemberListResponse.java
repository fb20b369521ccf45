/*
 * Gson model for the member-list reply: a MESSAGE text, an ERROR text and the MEMBERLIST array
 * parsed into AgentInfo objects.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class MemberListResponse {

    @Expose
    @SerializedName("MESSAGE")
    String message;

    @Expose
    @SerializedName("ERROR")
    String error;

    @Expose
    @SerializedName("MEMBERLIST")
    ArrayList<AgentInfo> memberList = null;
}
