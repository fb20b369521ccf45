package com.misalix.ezytm.money;

/**
 * Includes the "://" separator, so a host is appended directly after it.
 */
public final class UrlScheme {
    public static String scheme = "http://"; //Type of Scheme used
}
