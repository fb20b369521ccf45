/*
 * Gson model for one operator as the recharge reply gives it: name, opcodenew code and an image
 * path kept as an untyped Object.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class OperatorSpinnerInfo extends OperatorRechargeResponse {

    @Expose
    @SerializedName("operatorname")
    String operatorName;

    @Expose
    @SerializedName("opcodenew")
    String opcode;

    @Expose
    @SerializedName("operator_img")
    Object operatorImage;

}
