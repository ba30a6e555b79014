package app.sync.contract;

import app.common.Response;
import org.json.JSONObject;

public interface ResultFactory {
   Response create(JSONObject payload, CancellationToken token);

   default Response send(JSONObject payload, CancellationToken token) { return create(payload, token); }

   default Response execute(JSONObject payload, CancellationToken token) { return create(payload, token); }

   default Response fetch(JSONObject payload, CancellationToken token) { return create(payload, token); }
}
