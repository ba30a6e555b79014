package app.login.facade;

import app.common.Response;
import json.JsonObject;

public interface ServerGateway {
    public Response sendRequest(JsonObject requestParams);
    public Response authenticate(String serviceUrl, String requestString);
}
