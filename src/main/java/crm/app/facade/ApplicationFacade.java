/*
 * Declares one call that sets up the application database, reporting success.
 */
package crm.app.facade;

public interface ApplicationFacade {

    public boolean setupApplicationDatabase();

}
