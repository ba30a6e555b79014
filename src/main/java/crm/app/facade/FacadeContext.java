/*
 * Declares no members; it is the type of getInstance's context argument.
 */
package crm.app.facade;

public interface FacadeContext {
}
