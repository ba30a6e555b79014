/*
 * Sends request data as a POST to a URL through one process-wide instance, which picks the client
 * by URL scheme. PostConnection handles "https" URLs and ServerRequestSender handles "http" URLs.
 */
package com.zenvonor.crm.calender.model;

import android.content.Context;

import app.calendar.api.RequestSender;
import app.common.Response;
import app.net.PostConnection;
import app.net.ServerRequestSender;
import app.util.Logger;

public class CrmCalendarService implements RequestSender {
    private static final String TAG = "com.zenvonor.crm.calender.model.a";

    private Context context;
    private ServerRequestSender httpClient;
    private PostConnection httpsClient = null;
    private static RequestSender instance;

    private CrmCalendarService(Context context) {
        this.context = context;
        this.httpsClient = new PostConnection();
        this.httpClient = new ServerRequestSender();
    }

    /**
     * Creates the instance lazily under synchronization. The context from the first call is kept,
     * and contexts passed later are ignored.
     */
    public static synchronized RequestSender getInstance(Context context) {
        if (instance == null) {
            instance = new CrmCalendarService(context);
        }

        return instance;
    }

    @Override
    public Response sendRequest(String url, String requestData) {
        Logger.log(TAG, "submitDataToCRM() url: " + url);
        Logger.log(TAG, "submitDataToCRM() requestData: " + requestData);

        if (url.startsWith("https")) {
            return httpsClient.sendPost(url, requestData, context);
        } else if (url.startsWith("http")) {
            return httpClient.postRequest(url, requestData, context);
        }

        // Any other scheme returns null, so callers must handle a null Response.
        return null;
    }

}
