/*
 * Checks a username and password pair, reporting the outcome as a Response.
 */
package app.login.facade;

import app.common.Response;

public interface Validator {
    public Response validate(String username, String password);
}
