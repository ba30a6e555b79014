package com.zenvonor.crm.network;

import android.content.Context;

import logging.Logger;
import app.common.Response;
import app.crm.opportunity.api.RecordFactory;
import app.net.CrmServerConnection;
import app.net.HttpsConnection;
import app.net.PostConnection;
import app.net.ServerRequestSender;
import com.crashlytics.android.Crashlytics;
import json.JsonException;
import json.JsonObject;

/**
 * Singleton that routes requests by URL scheme to an HTTPS or plain HTTP connection. The first
 * context passed to getInstance is kept for all calls.
 */
public class CrmSubmitter implements RecordFactory {
    private ServerRequestSender httpSender;
    private PostConnection httpsSender;
    private CrmServerConnection httpRequester;
    private HttpsConnection httpsRequester;
    private Context context;
    private static RecordFactory instance;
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

    public static synchronized RecordFactory getInstance(final Context context) {
        if(instance == null)
            instance = new CrmSubmitter(context);

        return instance;
    }

    @Override
    public Response sendRequest(final JsonObject jsonParams) {
        try {

            String serverURL = jsonParams.getString("serverURL");
            Logger.log(logTag, "SERVER URL : " + serverURL);

            if(serverURL.startsWith("https"))
                return httpsRequester.request(jsonParams, context);
            else if(serverURL.startsWith("http"))
                return httpRequester.request(jsonParams, context);

        } catch (JsonException e) {
            e.printStackTrace();
            Crashlytics.logException(e);

            // Only a JSON error, such as a missing serverURL, yields this failure Response.
            return new Response(false, "An error has occured.Please contact your system administrator!", null);
        }

        // A URL with any other scheme returns null, not a failure Response, so callers must
        // null-check.
        return null;
    }

    @Override
    public Response submitDataToCRM2(final String serverURL, final String requestData) {
        Logger.log(logTag, "submitDataToCRM() url: " + serverURL);
        Logger.log(logTag, "submitDataToCRM() requestData: " + requestData);

        // Same scheme order and null result as sendRequest. A null serverURL throws
        // NullPointerException here, since nothing catches it.
        if(serverURL.startsWith("https"))
            return httpsSender.post(serverURL, requestData, context);
        else if(serverURL.startsWith("http"))
            return httpSender.post(serverURL, requestData, context);

        return null;
    }
}
