/*
 * Hook the wallet request adapter calls when an accept or reject action returns code 0.
 */
package com.misalix.ezytm.money;

public interface ActionCallback {

    void onActionComplete();

}
