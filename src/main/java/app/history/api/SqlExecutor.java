/*
 * Runs SQL statements and returns query results as a single string or a list of strings.
 */
package app.history.api;

import java.util.List;

public interface SqlExecutor
    {
    void execute(String s);

    String queryValue(String s);

    List<String> queryList(String s);
    }
