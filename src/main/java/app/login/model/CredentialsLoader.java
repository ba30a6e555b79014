/*
 * Builds a LoginCredentials from a JSON object by copying six string fields. When
 * FieldAccessor.isValid rejects the root, it returns an empty object whose fields are all null.
 */
package app.login.model;

import app.util.FieldAccessor;
import org.json.JSONException;
import org.json.JSONObject;

public class CredentialsLoader {
   public LoginCredentials load(JSONObject root) throws JSONException {
      LoginCredentials creds = new LoginCredentials();
      if (FieldAccessor.isValid(root)) {
         // getString throws JSONException when a key is absent, so one missing key ends the whole
         // load.
         creds.setUserName(root.getString("userName"));
         creds.setPassword(root.getString("password"));
         creds.setDataUrl(root.getString("sDataUrl"));
         creds.setUserId(root.getString("userId"));
         creds.setTeamId(root.getString("teamId"));
         creds.setLoginEnvironment(root.getString("typeOfLoginEnvironment"));
      }

      return creds;
   }
}
