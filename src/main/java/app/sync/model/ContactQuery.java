/*
 * Declares read-side and schema queries. It selects contacts, opportunities or events with a
 * suffix string and lists or clears a table's ids. It also gives per-table insert, select, update
 * and name column lists and the CREATE and index SQL.
 */
package app.sync.model;

import app.common.Response;

import java.util.ArrayList;
import java.util.List;

public interface ContactQuery {
	public Response selectContacts(String suffix);
	public Response selectOpportunities(String suffix);
	/** The same, with the values bound to the statement's ? placeholders. */
	public Response selectOpportunities(String sql, Object[] bindArgs);
	public Response selectEvents(String suffix);
	public ArrayList<Integer> getIdsForTable(String table);
	public void clear(String table);
	public Contact getContact(int contactId);
	public List<String> getInsertColumns(String tableName);
	public List<String> getSelectColumns(String tableName);
	public List<String> getUpdateColumns(String tableName);
	public List<String> getColumnNames(String tableName);
	public String getCreateSql(String tableName);
	public String getIndexSql(String string);
}
