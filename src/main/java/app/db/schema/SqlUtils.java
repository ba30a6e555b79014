/*
 * Doubles single quotes for SQL literals (it's → it''s); null gives "".
 */
package app.db.schema;

public class SqlUtils {
	public static String escapeQuotes(String str)
	{
		return str != null ? str.replaceAll("'", "''") : "";
	}
	
}
