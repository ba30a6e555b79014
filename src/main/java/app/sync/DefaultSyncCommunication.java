/*
 * Sends sync requests through a process-wide singleton, choosing the HTTPS or HTTP connection by
 * the scheme of the request's "serverURL", and writes raw response text into app-private files.
 * The constructor sets the static context that both create and saveResponse use, so getInstance
 * has to run before saveResponse. create turns every failure, including an HTML page returned as a
 * success, into a RuntimeException.
 */
package app.sync;

import android.content.Context;

import app.common.Response;
import app.net.CrmServerConnection;
import app.net.HttpsConnection;
import app.net.ServerConnection;
import app.sync.contract.CancellationToken;
import app.sync.contract.ResultFactory;
import app.util.Logger;

import com.crashlytics.android.Crashlytics;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class DefaultSyncCommunication implements ResultFactory {
    private static final String TAG = "b.c.a.d.a";
    private static Context appContext;
    private static ResultFactory instance;
    private CrmServerConnection httpCommunication;
    private ServerConnection httpsCommunication;

    private DefaultSyncCommunication(Context context) {
        appContext = context;
        httpsCommunication = new HttpsConnection();
        httpCommunication = new CrmServerConnection();
    }

    /**
     * Synchronized so concurrent first calls build one instance; once it exists, the context
     * argument of later calls is ignored.
     */
    public static synchronized ResultFactory getInstance(Context context) {
        if (instance == null) {
            instance = new DefaultSyncCommunication(context);
        }
        return instance;
    }
     /**
      * Every response overwrites the private file "contactResponse"; one containing
      * "mcalendarview" is also written to "calenderResponse" and "response_dump.txt". Any failure,
      * including a null argument or a context not yet set, is caught, printed and reported rather
      * than thrown.
      */
     public static void saveResponse(String r){
        try {
            String filename = "contactResponse";
            if (r.contains("mcalendarview")) {
                FileOutputStream fileOutputStream3 = appContext.openFileOutput("calenderResponse", Context.MODE_PRIVATE);
                fileOutputStream3.write(r.getBytes());
                fileOutputStream3.close();
                File file = new File(appContext.getFilesDir(), "response_dump.txt");
                if (!file.exists()) {
                    file.createNewFile();
                }
                byte[] list = r.getBytes();
                try {
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(list);
                    fos.flush();
                    fos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
            FileOutputStream fileOutputStream = appContext.openFileOutput(filename, Context.MODE_PRIVATE);
            fileOutputStream.write(r.getBytes());
            fileOutputStream.close();
        }
        catch (Exception ex){
            ex.printStackTrace();
            Crashlytics.logException(ex);

        }
    }

    @Override
    public Response create(final JSONObject request, CancellationToken cancellationToken) {
        Response response = null;
        try {
            String url = request.getString("serverURL");
            // https is tested first because every https URL also starts with http; any other
            // scheme leaves response null, and null is returned.
            if (url.startsWith("https")) {
                httpsCommunication.includeRequestHeaders = false;
                response = httpsCommunication.sendRequestWithListener(request, appContext, cancellationToken);
            } else if (url.startsWith("http")) {
                httpCommunication.includeRequestHeaders = false;
                response = httpCommunication.sendRequestWithListener(request, appContext, cancellationToken);
            }
            // The match is case-sensitive, so only the lowercase doctype counts; the throw lands
            // in the catch below.
            if (response != null && response.isSuccess() && response.getData().toString().contains("<!doctype html>"))
                throw new RuntimeException("Data Is Not Proper!");
        } catch (Exception e) {
            Logger.log(TAG, "DefaultSyncCommunication:sendSyncRequest()");
            e.printStackTrace();
            Crashlytics.logException(e);
            // Only the message is kept, so callers see a RuntimeException without the original
            // type or cause.
            throw new RuntimeException(e.getMessage());
        }
        return response;
    }

}
