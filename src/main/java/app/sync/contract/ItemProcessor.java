/*
 * Contract that reports a count and handles string values under a cancellation token.
 */
package app.sync.contract;

public interface ItemProcessor {
   int count();

   void process(String value, CancellationToken token);
}
