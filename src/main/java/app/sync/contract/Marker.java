/*
 * Empty interface, used as the parameter type of SyncListener.register.
 */
package app.sync.contract;

public interface Marker {
}
