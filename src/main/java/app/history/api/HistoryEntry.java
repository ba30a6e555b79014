/*
 * Contract for a history record that points to another record by kind and id and carries a
 * creation date.
 */
package app.history.api;

import app.common.DataHolder;
import org.json.JSONObject;

public interface HistoryEntry extends DataHolder
    {
    void setLinkedEntity(String val);

    void setEntity(JSONObject row);

    void setCreationDate(String val);

    String getLinkedEntity();

    String getLinkedEntityId();

    void setLinkedEntityId(String id);
    }
