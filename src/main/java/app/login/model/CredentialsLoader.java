package app.login.model;

import core.util.FieldAccessor;
import e.b.a.b_2;
import e.b.a.c_2;

public class CredentialsLoader {
   public LoginCredentials load(c_2 root) throws b_2 {
      LoginCredentials creds = new LoginCredentials();
      if (FieldAccessor.isValid(root)) {
         creds.setUserName(root.g("userName"));
         creds.setPassword(root.g("password"));
         creds.setDataUrl(root.g("sDataUrl"));
         creds.setUserId(root.g("userId"));
         creds.setTeamId(root.g("teamId"));
         creds.setLoginEnvironment(root.g("typeOfLoginEnvironment"));
      }

      return creds;
   }
}
