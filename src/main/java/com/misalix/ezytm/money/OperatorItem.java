/*
 * Gson model reading the same three keys as OperatorCode, opcodenew, operatorname and
 * operator_img, all as Strings, but extending BaseOperator.
 */
package com.misalix.ezytm.money;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

final class OperatorItem
        extends BaseOperator {
    @SerializedName("opcodenew")
    @Expose
    String opCode;

    @SerializedName("operatorname")
    @Expose
    String operatorName;

    @SerializedName("operator_img")
    @Expose
    String operatorImg;
}
