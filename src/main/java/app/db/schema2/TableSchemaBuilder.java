/*
 * Writes one CREATE TABLE IF NOT EXISTS statement into the inherited buffer during construction,
 * using a table name, a list of column definitions and a raw table-constraint string. build runs
 * the header, then the columns, then the constraints, and each step appends to the same buffer, so
 * getBuffer on the new object returns the finished statement.
 */
package app.db.schema2;

import java.util.ArrayList;

public class TableSchemaBuilder extends SqlTextBuffer
    {
    private String               tableName;
    private String               constraints;
    private ArrayList<ColumnDefinition> columns;

    public TableSchemaBuilder(String n, ArrayList<ColumnDefinition> cols, String c)
        {
        tableName   = n;
        constraints = c;
        columns     = cols;
        build();

        }

    private void appendColumns()
        {
        if(columns == null || columns.size() <= 0)
            return;

        append(" ( ");
        for(int i = 0; i < columns.size(); i++)
            {
            ColumnDefinition col = columns.get(i);
            append(col.getName());
            append(" ");
            append(col.getType());
            append(" ");
            append(col.getConstraints());
            append(" ");
            // The separator goes only between columns, so two columns give ' ( a INT x , b TEXT y
            // '.
            if(i != columns.size() -1)
                {
                append(",");
                append(" ");
                }
            }
        }

    private void appendConstraints()
        {
        if(constraints != null && !constraints.equals(""))
            {
            append(",");
            append(constraints);
            }
        append(" ); ");
        }

    private void appendHeader()
        {
        append("CREATE TABLE IF NOT EXISTS " + tableName);
        }

    private void build()
        {
        // With a null name nothing is appended and getBuffer returns an empty string.
        if(tableName == null)
            return;

        appendHeader();
        appendColumns();
        appendConstraints();
        }
    }
