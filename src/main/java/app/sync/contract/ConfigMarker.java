/*
 * Empty interface that declares no methods and no behavior.
 */
package app.sync.contract;

public interface ConfigMarker {
}
