/*
 * Empty marker interface that SqlTextBuffer implements to tag SQL-producing types.
 */
package app.db.schema2;

public interface SqlNode {
}
