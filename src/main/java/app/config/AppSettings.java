/*
 * Holds process-wide mutable static state: an enabled flag, a status text, four key-name strings
 * and a slot for one shared HTTPS connection.
 */
package app.config;

import javax.net.ssl.HttpsURLConnection;

public class AppSettings {
    public static boolean enabled = true;
    public static String statusText = "";
    public static String loginTypeKey = "LOGIN_TYPE";
    public static String showCustomMenuKey = "SHOW_CUSTOM_MENU";
    public static String contactIdListKey = "CONTACT_ID_LIST";
    public static String oppIdListKey = "OPP_ID_LIST";
    public static HttpsURLConnection httpsConnection;
}
