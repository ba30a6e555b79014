/*
 * Sends CRM requests to a server and picks the connection class by the URL's scheme.
 * JSON-parameter requests go through sendHttpRequest, which reads serverURL and hands the whole
 * object to HttpsConnection or CrmServerConnection. Raw request bodies go through sendSoapRequest
 * to PostConnection or ServerRequestSender. The authenticate and sendRequest methods only forward
 * to these two. One instance holds all four senders and the context of its first caller.
 */
package com.zenvonor.crm.network;

import android.content.Context;

import app.util.Logger;
import app.common.Response;
import app.crm.opportunity.api.CrmWebService;
import app.login.facade.ServerGateway;
import app.net.CrmServerConnection;
import app.net.HttpsConnection;
import app.net.PostConnection;
import app.net.ServerRequestSender;
import com.crashlytics.android.Crashlytics;
import org.json.JSONException;
import org.json.JSONObject;

public class CrmSubmitter implements CrmWebService, ServerGateway {
    private ServerRequestSender httpSender;
    private PostConnection httpsSender;
    private CrmServerConnection httpRequester;
    private HttpsConnection httpsRequester;
    private Context context;
    private static CrmWebService instance;
    private static final String logTag;

    static {
        logTag = "com.zenvonor.crm.c.a.a";
    }

    { httpsSender = null; }

    private CrmSubmitter(final Context context) {
        this.context = context;
        httpsSender = new PostConnection();
        httpSender = new ServerRequestSender();
        httpsRequester = new HttpsConnection();
        httpRequester = new CrmServerConnection();
    }

    /**
     * The context from the first call is kept for every later request, whatever context later
     * callers pass.
     */
    public static synchronized CrmWebService getInstance(final Context context) {
        if(instance == null)
            instance = new CrmSubmitter(context);

        return instance;
    }

    @Override
    public Response sendHttpRequest(final JSONObject jsonParams) {
        try {

            // A missing serverURL throws JSONException, which becomes a failed Response with a
            // fixed message instead of null.
            String serverURL = jsonParams.getString("serverURL");
            Logger.log(logTag, "SERVER URL : " + serverURL);

            // The https test comes first because every https URL also starts with http. The match
            // is case-sensitive, and a URL with any other start falls through to null.
            if(serverURL.startsWith("https"))
                return httpsRequester.sendRequest(jsonParams, context);
            else if(serverURL.startsWith("http"))
                return httpRequester.sendRequest(jsonParams, context);

        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);

            return new Response(false, "An error has occured.Please contact your system administrator!", null);
        }

        return null;
    }

    @Override
    public Response sendRequest(final JSONObject jsonParams) { return sendHttpRequest(jsonParams); }

    @Override
    public Response authenticate(final String serverURL, final String requestData) { return sendSoapRequest(serverURL, requestData); }

    @Override
    public Response sendSoapRequest(final String serverURL, final String requestData) {
        Logger.log(logTag, "submitDataToCRM() url: " + serverURL);
        Logger.log(logTag, "submitDataToCRM() requestData: " + requestData);

        // Uses the same scheme order and null fallthrough as sendHttpRequest, but here nothing is
        // caught, so a null serverURL throws to the caller.
        if(serverURL.startsWith("https"))
            return httpsSender.sendPost(serverURL, requestData, context);
        else if(serverURL.startsWith("http"))
            return httpSender.postRequest(serverURL, requestData, context);

        return null;
    }
}
