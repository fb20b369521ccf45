/*
 * Gson model for one operator, holding its name, its opcodenew code and its image path.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class OperatorInfo extends OperatorPlanResponse {

    @Expose
    @SerializedName("operatorname")
    String operatorName;

    @Expose
    @SerializedName("opcodenew")
    String opcode;

    /**
     * Kept as an untyped Object; OperatorSpinnerAdapter calls toString on it to build the image
     * URL.
     */
    @Expose
    @SerializedName("operator_img")
    Object operatorImage;

}
