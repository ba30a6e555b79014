package app.util;

import app.login.model.LoginCredentials;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequestFactory {

    /**
     * The password is placed in the JSON as given, so the returned object holds the credentials.
     */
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
     * Only the team option uses myTmCt and the team id; an empty option string returns "", and a
     * null, blank or unknown option, or an exception, falls back to myCt plus the user id.
     */
    public static String buildContactsUrl(final String e, LoginCredentials loginCredentials,String myCt, String myTmCt) {
        String loginToken = "";
        try {
            if (e != null && !e.isEmpty()) {
                if (e.trim().equals("All Contacts")) {
                    loginToken= "";
                }else if (e.trim().equals("My Assigned Contacts")) {
                        loginToken = myCt + loginCredentials.getUserId();
                }else if (e.trim().equals("My Team Contacts")) {
                    loginToken = myTmCt + loginCredentials.getTeamId();
                }else {
                    loginToken=myCt+ loginCredentials.getUserId();
                }
            }else {
                loginToken=myCt+ loginCredentials.getUserId();
            }
        }catch (Exception ex){
            ex.printStackTrace();
            loginToken=myCt+ loginCredentials.getUserId();
        }
        return loginToken;
    }
}
