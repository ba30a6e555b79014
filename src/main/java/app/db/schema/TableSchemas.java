/*
 * Builds the per-table schema pieces: a fresh column list and an optional UNIQUE clause, both
 * chosen by exact, case-sensitive table name. Each TBL_TEMP_ name maps to the same builder as its
 * main table, so the two tables get identical columns. getColumns returns null for an unknown
 * name, while getUniqueClause returns "", so only the column lookup needs a null check by callers.
 */
package app.db.schema;

import app.db.schema2.ColumnDefinition;

import java.util.ArrayList;

public class TableSchemas {
	
	/**
	 * The UNIQUE ... ON CONFLICT REPLACE form is SQLite syntax: inserting a row whose contactID
	 * already exists deletes the old row and keeps the new one instead of failing.
	 */
	private String uniqueContactId() {
		return " UNIQUE ( contactID ) ON CONFLICT REPLACE ";
	}

	private String uniqueCreationDate() {
		return " UNIQUE ( creationDate ) ON CONFLICT REPLACE ";
	}


	/**
	 * The pair is unique together: the same linkedEntityId may repeat under different linkedEntity
	 * values.
	 */
	private String uniqueLinkedEntity() {
		return " UNIQUE ( linkedEntity , linkedEntityId ) ON CONFLICT REPLACE ";
	}

	private String uniqueOppoId() {
		return " UNIQUE ( oppoID ) ON CONFLICT REPLACE ";
	}
	/**
	 * Same text as uniqueCreationDate; the opportunity notes tables use this one.
	 */
	private String uniqueCreationDateOpp() {		
		return " UNIQUE ( creationDate ) ON CONFLICT REPLACE ";
	}

	/**
	 * Shared by USER_DETAILS and CUSTOM_FIELDS, so each keeps one row per userID.
	 */
	private String uniqueUserId() {return " UNIQUE ( userID ) ON CONFLICT REPLACE ";	}

	/**
	 * The calendar tables get no UNIQUE clause, since getUniqueClause has no TBL_CALENDAR branch.
	 * contactID is INTEGER here but TEXT in the contact and opportunity tables.
	 */
	private ArrayList<ColumnDefinition> calendarColumns() {
		ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
		list.add(new ColumnDefinition("id", "INTEGER", " PRIMARY KEY  AUTOINCREMENT "));
		list.add(new ColumnDefinition("category", "TEXT", null));
		list.add(new ColumnDefinition("startOrDueTime", "TEXT", null));
		list.add(new ColumnDefinition("contactID", "INTEGER", null));
		list.add(new ColumnDefinition("data", "TEXT", null));
		// NOT NULL with no default means every insert into this table must supply visited.
		list.add(new ColumnDefinition("visited", "TEXT", " NOT NULL "));
		return list;
	};
	/**
	 * getUniqueClause makes creationDate unique here, so a second note with the same creationDate
	 * replaces the first.
	 */
	private ArrayList<ColumnDefinition> contactNotesColumns() {		
		ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
		list.add(new ColumnDefinition("id",  "INTEGER", " PRIMARY KEY  AUTOINCREMENT "));
		list.add(new ColumnDefinition("creationDate", "TEXT", null));
		list.add(new ColumnDefinition("data", "TEXT", null));
		list.add(new ColumnDefinition("visited", "TEXT", " NOT NULL "));
		return list;
	};
	/**
	 * Same columns as contactNotesColumns, but getUniqueClause gives these tables no constraint,
	 * so duplicate creationDate values are kept.
	 */
	private ArrayList<ColumnDefinition> contactOpportunitiesColumns() {		
		ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
		list.add(new ColumnDefinition("id",  "INTEGER", " PRIMARY KEY  AUTOINCREMENT "));
		list.add(new ColumnDefinition("creationDate", "TEXT", null));
		list.add(new ColumnDefinition("data", "TEXT", null));
		list.add(new ColumnDefinition("visited", "TEXT", " NOT NULL "));
		return list;
	};

	/**
	 * With uniqueContactId, saving a contact again under the same contactID overwrites its row.
	 */
	private ArrayList<ColumnDefinition> contactColumns() {

		ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
		list.add(new ColumnDefinition("id", "INTEGER", " PRIMARY KEY  AUTOINCREMENT "));
		list.add(new ColumnDefinition("contactID", "TEXT", null));
		list.add(new ColumnDefinition("data", "TEXT", null));
		list.add(new ColumnDefinition("visited", "TEXT", " NOT NULL "));
		return list;
	};
	/**
	 * No UNIQUE clause applies, so every timeline insert adds a row.
	 */
	private ArrayList<ColumnDefinition> timeLineColumns() {

		ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
		list.add(new ColumnDefinition("id", "INTEGER", " PRIMARY KEY  AUTOINCREMENT "));
		list.add(new ColumnDefinition("date", "TEXT", null));
		list.add(new ColumnDefinition("data", "TEXT", null));
		list.add(new ColumnDefinition("visited", "TEXT", " NOT NULL "));
		return list;
	};
	/**
	 * Has no visited column, unlike the contact tables; rows are unique per userID.
	 */
	private ArrayList<ColumnDefinition> customFieldsColumns() {

		ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
		list.add(new ColumnDefinition("id", "INTEGER", " PRIMARY KEY  AUTOINCREMENT "));
		list.add(new ColumnDefinition("userID", "TEXT", null));
		list.add(new ColumnDefinition("data", "TEXT", null));
		
		return list;

	};


	/**
	 * Only TBL_HISTORY uses this, with no TEMP variant; rows are unique per linkedEntity and
	 * linkedEntityId pair.
	 */
	private ArrayList<ColumnDefinition> historyColumns() {

		ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
		list.add(new ColumnDefinition("id", "INTEGER", " PRIMARY KEY  AUTOINCREMENT "));
		list.add(new ColumnDefinition("linkedEntity", "TEXT", null));
		list.add(new ColumnDefinition("linkedEntityId", "TEXT", null));
		list.add(new ColumnDefinition("creationDate", "TEXT", null));
		list.add(new ColumnDefinition("data", "TEXT", null));		
		return list;

	};


	/**
	 * Rows are unique per oppoID; contactID is not constrained, so one contact can have many
	 * opportunities.
	 */
	private  ArrayList<ColumnDefinition> opportunityColumns() {		
		ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
		list.add(new ColumnDefinition("id", "INTEGER", " PRIMARY KEY  AUTOINCREMENT "));
		list.add(new ColumnDefinition("oppoID", "TEXT", null));
		list.add(new ColumnDefinition("contactID", "TEXT", null));
		list.add(new ColumnDefinition("data", "TEXT", null));
		list.add(new ColumnDefinition("visited", "TEXT", " NOT NULL "));
		return list;
	};

	private ArrayList<ColumnDefinition> opportunityNotesColumns() {

		ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
		list.add(new ColumnDefinition("id", "INTEGER", " PRIMARY KEY  AUTOINCREMENT "));
		list.add(new ColumnDefinition("creationDate", "TEXT", null));
		list.add(new ColumnDefinition("data", "TEXT", null));
		list.add(new ColumnDefinition("visited", "TEXT", " NOT NULL "));
		return list;

	};

	/**
	 * Only id and date, with no UNIQUE clause and no TEMP variant, so each insert adds a row.
	 */
	private ArrayList<ColumnDefinition> syncDetailsColumns() {
		ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();
		list.add(new ColumnDefinition("id",  "INTEGER", " PRIMARY KEY  AUTOINCREMENT "));
		list.add(new ColumnDefinition("date", "TEXT", null));
		return list;
	}
	private  ArrayList<ColumnDefinition> userDetailsColumns() {
		ArrayList<ColumnDefinition> list = new ArrayList<ColumnDefinition>();

		list.add(new ColumnDefinition("id", "INTEGER", " PRIMARY KEY  AUTOINCREMENT "));
		list.add(new ColumnDefinition("userID", "TEXT", null));		
		list.add(new ColumnDefinition("data", "TEXT", null));

		return list;
	};


	/**
	 * Returns text with leading and trailing spaces for appending to a column list. Tables with no
	 * branch, such as TBL_CALENDAR, TBL_SYNC_DETAILS, or any unknown name, get "". A null
	 * tableName throws NullPointerException at the first equals call. Example:
	 * "TBL_TEMP_OPPORTUNITY" returns " UNIQUE ( oppoID ) ON CONFLICT REPLACE ".
	 */
	public String getUniqueClause(String tableName) {
		String unique = "";

		if (tableName.equals("TBL_CONTACT")
				 || tableName.equals("TBL_TEMP_CONTACT"))
			unique = uniqueContactId();

		else if (tableName.equals("TBL_CONTACT_TIME_LINE_COMMUNICATION")
				|| tableName.equals("TBL_TEMP_CONTACT_TIME_LINE_COMMUNICATION") )
			unique = "";

		else if (tableName.equals("TBL_CONTACT_NOTES")
				|| tableName.equals("TBL_TEMP_CONTACT_NOTES"))
			unique = uniqueCreationDate();

		else if (tableName.equals("TBL_CONTACT_OPPORTUNITIES")
				|| tableName.equals("TBL_TEMP_CONTACT_OPPORTUNITIES") )
			unique = "";

		else if (tableName.equals("TBL_OPPORTUNITY")
				|| tableName.equals("TBL_TEMP_OPPORTUNITY") )
			unique = uniqueOppoId();

		else if (tableName.equals("TBL_OPPORTUNITY_NOTES")
				|| tableName.equals("TBL_TEMP_OPPORTUNITY_NOTES"))
			unique = uniqueCreationDateOpp();

		else if (tableName.equals("TBL_HISTORY"))
			unique = uniqueLinkedEntity();

		else if (tableName.equals("USER_DETAILS")
				|| tableName.equals("CUSTOM_FIELDS"))
			unique = uniqueUserId();

		return unique;
	};


	/**
	 * Each call builds a new list, so a caller may change it without affecting later calls. A null
	 * tableName throws NullPointerException. Example: "TBL_TEMP_CONTACT" gives id, contactID,
	 * data, visited, the same as TBL_CONTACT.
	 */
	public ArrayList<ColumnDefinition> getColumns(String tableName) {

		ArrayList<ColumnDefinition> columns = null;

		// returns null if no table matches
		if (tableName.equals("TBL_CONTACT")
				|| tableName.equals("TBL_TEMP_CONTACT"))
			columns = contactColumns();

		else if (tableName.equals("TBL_CONTACT_TIME_LINE_COMMUNICATION") 
				|| tableName.equals("TBL_TEMP_CONTACT_TIME_LINE_COMMUNICATION"))
			columns = timeLineColumns();

		else if (tableName.equals("TBL_CONTACT_NOTES") 
				|| tableName.equals("TBL_TEMP_CONTACT_NOTES"))
			columns = contactNotesColumns();

		else if (tableName.equals("TBL_CONTACT_OPPORTUNITIES")
				|| tableName.equals("TBL_TEMP_CONTACT_OPPORTUNITIES")) 
			columns = contactOpportunitiesColumns();

		else if (tableName.equals("TBL_OPPORTUNITY")  
				|| tableName.equals("TBL_TEMP_OPPORTUNITY"))
			columns = opportunityColumns();

		else if (tableName.equals("TBL_OPPORTUNITY_NOTES")
				|| tableName.equals("TBL_TEMP_OPPORTUNITY_NOTES"))
			columns = opportunityNotesColumns();

		else if (tableName.equals("TBL_HISTORY")) 
			columns = historyColumns();

		else if (tableName.equals("TBL_CALENDAR")
				|| tableName.equals("TBL_TEMP_CALENDAR") ) 
			columns = calendarColumns();

		else if (tableName.equals("USER_DETAILS")) 
			columns = userDetailsColumns();

		else if (tableName.equals("CUSTOM_FIELDS")) 
			columns = customFieldsColumns();

		else if (tableName.equals("TBL_SYNC_DETAILS")) 
			columns = syncDetailsColumns();

		return columns;
	}

}
