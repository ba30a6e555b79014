package app.sync.model;

import app.common.Response;
import e.b.a.c_2;

/**
 * A record can be resolved either by table name and id, or from a c_2 record.
 */
public interface Resolver {
	public Response resolve(String tableName, String recordId);
	public Response resolve(c_2 jsonObject);
}
