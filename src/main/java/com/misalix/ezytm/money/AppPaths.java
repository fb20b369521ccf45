package com.misalix.ezytm.money;

/**
 * These are mutable statics, so any reassignment changes the value for every later reader.
 */
public final class AppPaths {
    public static String domain = "apphost.example"; //Server Domain Name
    public static String appPath = "/App/"; //Root App Folder
}
