/*
 * Holds one user's login details as six mutable strings with plain getters and setters.
 * CredentialsLoader fills it from JSON, and each field stays null until its setter runs.
 */
package app.login.model;

public class LoginCredentials {
   private String userName;
   /**
    * Kept as a plain String, and getPassword returns it as it is.
    */
   private String password;
   /**
    * CredentialsLoader fills this from the JSON key sDataUrl.
    */
   private String dataUrl;
   private String userId;
   private String teamId;
   /**
    * CredentialsLoader fills this from the JSON key typeOfLoginEnvironment.
    */
   private String loginEnvironment;

   public String getPassword() {
      return this.password;
   }

   public void setPassword(String password) {
      this.password = password;
   }

   public String getDataUrl() {
      return this.dataUrl;
   }

   public void setDataUrl(String dataUrl) {
      this.dataUrl = dataUrl;
   }

   public String getTeamId() {
      return this.teamId;
   }

   public void setTeamId(String teamId) {
      this.teamId = teamId;
   }

   public String getLoginEnvironment() {
      return this.loginEnvironment;
   }

   public void setLoginEnvironment(String loginEnvironment) {
      this.loginEnvironment = loginEnvironment;
   }

   public String getUserId() {
      return this.userId;
   }

   public void setUserId(String userId) {
      this.userId = userId;
   }

   public String getUserName() {
      return this.userName;
   }

   public void setUserName(String userName) {
      this.userName = userName;
   }
}
