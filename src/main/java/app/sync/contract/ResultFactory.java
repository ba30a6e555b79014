/*
 * Builds a Response from a JSON payload, given a cancellation token.
 */
package app.sync.contract;

import app.common.Response;
import org.json.JSONObject;

public interface ResultFactory {
   Response create(JSONObject payload, CancellationToken token);
}
