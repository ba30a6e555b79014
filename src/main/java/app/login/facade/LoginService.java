/*
 * Entry points for logging in, reading the stored username, and reading settings maps by table
 * name.
 */
package app.login.facade;

import app.common.Response;

import java.util.Map;

public interface LoginService {

    public Response login(String url,  String typeOfEnv, String mode, String usr, String pwd);
    public String getUserName();
    public Map<String, String> getSettings(String tableName);
}
