/*
 * Keeps the server base URLs as public static non-final strings, so any code can read or reassign
 * them at runtime.
 */
package com.quadetra.utils;

public class AppEndpoint {

    public static String serverApi = "https://app-host.example/tv_api/";
    public static String serverApiPhp = "https://app-host.example/secure/";
    public static String applicationUpdate = "https://app-host.example/flexiptvupdate/";
    public static String serverBase = "https://app-host.example/";
}
