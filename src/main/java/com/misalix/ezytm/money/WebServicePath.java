/*
 * Holds the relative API folder in a public, non-final static field.
 */
package com.misalix.ezytm.money;

public final class WebServicePath {
    public static String apiFolder = "webservice/"; //API folder
}
