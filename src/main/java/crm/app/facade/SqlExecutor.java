/*
 * Runs one SQL statement string and reports whether it succeeded.
 */
package crm.app.facade;

public interface SqlExecutor {

    public boolean execute(String sql);

}
