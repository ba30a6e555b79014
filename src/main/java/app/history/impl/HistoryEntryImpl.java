/*
 * Holds a history entry's kind, linked id and creation date, and reads and writes them through
 * FieldAccessor. HistoryDao fills a new entry with setters before inserting it, or swaps in a
 * parsed table row with setEntity before reading it back.
 */
package app.history.impl;

import app.util.FieldAccessor;
import app.history.api.HistoryEntry;
import org.json.JSONObject;

/**
 * Stores history fields as keys in one JSONObject, which getData returns directly.
 */
public class HistoryEntryImpl implements HistoryEntry
    {


    private JSONObject entity;

    /**
     * Starts with an empty object so the setters work before any setEntity call.
     */
    public HistoryEntryImpl()
        {
        createEntity();
        }



    private void createEntity()
        {
        entity = new JSONObject();
        }

    @Override
    public void setLinkedEntity(String val)
        {
        FieldAccessor.set(entity, "linkedEntity", val);
        }

    @Override
    public Object getData()
        {
        return entity;
        }

    @Override
    public void setEntity(JSONObject entity)
        {
        // Replaces the backing object outright, which discards earlier values, and later setters
        // write into the given object.
        this.entity = entity;
        }

    @Override
    public void setCreationDate(String val)
        {
        FieldAccessor.set(entity, "creationDate", val);
        }

    @Override
    public String getLinkedEntity()
        {
        // The cast requires the stored value to be a String, and any other type throws
        // ClassCastException.
        return (String) FieldAccessor.get(entity, "linkedEntity");
        }

    @Override
    public String getLinkedEntityId()
        {
        return (String) FieldAccessor.get(entity, "linkedEntityId");
        }

    @Override
    public void setLinkedEntityId(String id)
        {
        FieldAccessor.set(entity, "linkedEntityId", id);
        }
    }
