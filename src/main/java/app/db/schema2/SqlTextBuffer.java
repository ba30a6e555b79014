/*
 * Accumulates SQL text by appending strings, and getBuffer returns everything appended so far.
 */
package app.db.schema2;

public class SqlTextBuffer implements SqlNode
{
    StringBuilder buffer = new StringBuilder();

    public String getBuffer() { return buffer.toString(); }

    public void   append(String txt) { buffer.append(txt); }
    }
