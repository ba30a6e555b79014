package app.db.schema2;

/**
 * One column of a CREATE TABLE statement: name, type and constraints, each written as text.
 */
public class ColumnDefinition {
    private String name;
    private String type;
    private String constraints;

    /**
     * Only constraints may be null, and getConstraints turns that into "". Name and type are
     * returned exactly as passed.
     */
    public ColumnDefinition(String name, String type, String constraints) {
        this.name = name;
        this.type = type;
        this.constraints = constraints;
    }

    public String getName() { return name; }

    public String getType() { return type; }

    /**
     * A column without constraints gives "", never the word null.
     */
    public String getConstraints() { return constraints == null ? "" : constraints; }
}
