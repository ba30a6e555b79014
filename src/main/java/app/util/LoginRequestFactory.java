/*
 * Builds a JSON parameter object for a GET login request from stored credentials, and chooses the
 * contacts filter string by joining a caller-supplied prefix with the user or team id.
 */
package app.util;

import app.login.model.LoginCredentials;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestFactory {

    public static JSONObject buildLoginParams(LoginCredentials credentials, String loginEnvironment) throws JSONException {
        JSONObject loginParams=new JSONObject();
        loginParams.put("serverURL", credentials.getDataUrl());
        loginParams.put("serverRequestMethod", "GET");
        loginParams.put("typeOfLoginEnvironment", loginEnvironment);
        loginParams.put("userName", credentials.getUserName());
        loginParams.put("password", credentials.getPassword());
        return loginParams;
    }

    /**
     * "All Contacts" gives an empty filter, and "My Team Contacts" gives myTmCt plus the team id.
     * Any other text, a null or empty setting, or an exception falls back to myCt plus the user
     * id. Example: myCt "owner=" with user id 42 gives "owner=42". Trimming applies only to the
     * comparison.
     */
    public static String buildContactsUrl(final String contactSetting, LoginCredentials loginCredentials,String myCt, String myTmCt) {
        String filter = "";
        try {
            if (contactSetting != null && !contactSetting.isEmpty()) {
                if (contactSetting.trim().equals("All Contacts")) {
                    filter= "";
                }else if (contactSetting.trim().equals("My Assigned Contacts")) {
                        filter = myCt + loginCredentials.getUserId();
                }else if (contactSetting.trim().equals("My Team Contacts")) {
                    filter = myTmCt + loginCredentials.getTeamId();
                }else {
                    filter=myCt+ loginCredentials.getUserId();
                }
            }else {
                filter=myCt+ loginCredentials.getUserId();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            filter=myCt+ loginCredentials.getUserId();
        }
        return filter;
    }
}
