/*
 * Gson model for one agent record; each field is read from the JSON key in its SerializedName, and
 * every value, balance included, is kept as a String.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class AgentInfo {

    @SerializedName("agent_id")
    @Expose
    String agentId;

    @SerializedName("agent_name")
    @Expose
    String agentName;

    @SerializedName("agent_regmobile")
    @Expose
    String agentRegMobile;

    @SerializedName("agent_email")
    @Expose
    String agentEmail;

    @SerializedName("Balance")
    @Expose
    String balance;
}
