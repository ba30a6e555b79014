package app.login.facade;

import app.common.Response;

public interface Validator {
    public Response validate(String input1, String input2);
}
