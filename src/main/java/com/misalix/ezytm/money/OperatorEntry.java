/*
 * Gson model extending LandlineOperatorResponse with an operator name and an image value typed
 * Object, so its JSON type may vary.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class OperatorEntry
        extends LandlineOperatorResponse {

    @SerializedName("operatorname")
    @Expose
    String operatorName;

    @SerializedName("operator_img")
    @Expose
    Object operatorImg;
}
