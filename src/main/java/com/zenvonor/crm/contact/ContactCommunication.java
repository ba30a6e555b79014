/*
 * Sends contact requests to the CRM server, choosing an HTTPS or plain HTTP transport from the
 * URL's scheme prefix. One process-wide instance holds the application context and four connection
 * helpers, two for JSON requests and two for posting string bodies. The JSON form reads the URL
 * from the request itself and turns a missing serverURL into a failed Response; the string form
 * takes the URL and body separately. A URL that starts with neither prefix makes both forms return
 * null.
 */
package com.zenvonor.crm.contact;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import app.common.Response;
import app.util.Logger;
import app.net.CrmServerConnection;
import app.net.HttpsConnection;
import app.net.PostConnection;
import app.net.ServerConnection;
import app.net.ServerRequestSender;
import app.sync.model.Resolver;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactCommunication implements Resolver {

    private static final String TAG = "com.zenvonor.crm.a.a.a";

    private static Resolver instance;
    private Context context;
    private PostConnection httpsSubmitter;
    private ServerRequestSender httpSubmitter;
    private ServerConnection httpsRequestHandler;
    private CrmServerConnection httpRequestHandler;

    public synchronized static Resolver getInstance(Context context) {
        if (instance == null) {
            instance = new ContactCommunication(context);
        }
        return instance;
    }

    private ContactCommunication(Context context) {
        this.httpsSubmitter = null;
        // The application context is kept, not the caller's, so this long-lived singleton does not
        // hold on to an activity.
        this.context = context.getApplicationContext();
        this.httpsSubmitter = new PostConnection();
        this.httpSubmitter = new ServerRequestSender();
        this.httpsRequestHandler = new HttpsConnection();
        this.httpRequestHandler = new CrmServerConnection();
    }

    @Override
    public Response resolve(JSONObject request) {
        try {
            Response response = null;
            String serverUrl = request.getString("serverURL");
            Logger.log(TAG, "SERVER URL : " + serverUrl);
            // The https test must come first, since every https URL also starts with http; the
            // check is case-sensitive, so an upper-case scheme matches neither branch and the
            // response stays null.
            if (serverUrl.startsWith("https")) {
                response = httpsRequestHandler.sendRequest(request, context);
            } else if (serverUrl.startsWith("http")) {
                response = httpRequestHandler.sendRequest(request, context);
            }
            return response;
        } catch (JSONException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            // A malformed request becomes this failure Response instead of an exception reaching
            // the caller.
            return new Response(false, "An error has occured.Please contact your system administrator!", null);
        }
    }

    @Override
    public Response resolve(String serverUrl, String requestData) {
        Logger.log(TAG, "submitDataToCRM() url: " + serverUrl);
        Logger.log(TAG, "submitDataToCRM() requestData: " + requestData);

        // Same ordering as above: https is checked before the http prefix it contains.
        if (serverUrl.startsWith("https")) {
            return this.httpsSubmitter.sendPost(serverUrl, requestData, context);
        } else if (serverUrl.startsWith("http")) {
            return this.httpSubmitter.postRequest(serverUrl, requestData, context);
        }
        return null;
    }
}
