/*
 * Local storage contract: keyed values and string maps per table, raw SQL execution, and the
 * server URL.
 */
package app.login.facade;

import app.common.Response;

import java.util.Map;

public interface LocalStore
{
    Response execute(String sql);
    Response storeValue(String tableName, String recordId, String value);
    Response readValue(String tableName);
    public Map<String, String> readMap(String tableName);
    void setServerUrl(String url);
}
