/*
 * A single polling check, passed to ItemProcessor.process and ResultFactory.create.
 */
package app.sync.contract;

public interface CancellationToken {
   boolean isCancelled();
}
